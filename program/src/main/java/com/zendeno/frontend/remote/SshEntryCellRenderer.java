/*
 * Renders a host entry in a table cell as one styled line, such as "SSH to example:22 [user
 * root]", with the host, port and credential in bold. Any other cell value falls back to the
 * default styled rendering.
 */
package com.zendeno.frontend.remote;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.settings.ssh.AuthenticationType;
import com.zendeno.settings.ssh.SshHostSettings;

import java.awt.Font;

import javax.swing.JTable;

public class SshEntryCellRenderer extends StyledTableCellRenderer
{
	@Override
	protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (value instanceof SshHostSettings)
		{
			SshHostSettings ssh = (SshHostSettings) value;
			StyledLabelBuilder b = new StyledLabelBuilder();
			b.add("SSH to ");
			b.add(displayText(ssh.getHostName()), Font.BOLD);
			b.add(":", Font.BOLD);
			b.add(String.valueOf(ssh.getPort()), Font.BOLD);
			b.add(" [");
			AuthenticationType authentication = ssh.getAuthentication();
			switch (authentication)
			{
				case PASSWORD:
				{
					String userName = ssh.getUserName();
					b.add("user ").add(displayText(userName), Font.BOLD);
					break;
				}
				case PRIVATE_KEY:
				{
					String keyFile = ssh.getKeyFile();
					b.add("private key ").add(displayText(keyFile), Font.BOLD);
					break;
				}
				default:
					// The switch covers PASSWORD and PRIVATE_KEY; any other authentication value
					// throws, with its name as the message.
					throw new RuntimeException(authentication.name());
			}
			b.add("]");

			// The renderer is reused for every cell, so style ranges from the previously rendered
			// row are cleared before the builder applies the new text.
			clearStyleRanges();
			b.configure(this);
		}
		else
			super.customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
	}

	private String displayText(String text)
	{
		// An empty host, user or key path shows as "<unset>", so the bold parts never read blank.
		return text.isEmpty() ? "<unset>" : text;
	}
}
