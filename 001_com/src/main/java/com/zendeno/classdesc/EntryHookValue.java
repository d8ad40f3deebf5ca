package com.zendeno.classdesc;

import com.zendeno.common.scripts.CheckboxSetting;

/**
 * The script of a probe's method hook (on entry, on exit or on an exception), which a check box
 * switches on and off.
 */
public class EntryHookValue implements CheckboxSetting {
}
