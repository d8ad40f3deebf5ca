// Stand-in for a command-line option parser (no registry serves it): options with a short form (-p 42, -p42,
// combined flags -an) and a long form (--pid=42, --pid 42), flags, numbers and strings. "--" ends the options.
package cmdline.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArgumentParser {
    private enum Kind {
        FLAG, NUMBER, STRING
    }

    public static class Option {
        private final Character shortForm;
        private final String longForm;
        private final Kind kind;

        private Option(Character shortForm, String longForm, Kind kind) {
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.kind = kind;
        }

        private Object convert(String value) throws OptionException {
            if (kind != Kind.NUMBER) {
                return value;
            }
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new OptionException("illegal number '" + value + "' for option --" + longForm);
            }
        }
    }

    public static class OptionException extends Exception {
        public OptionException(String message) {
            super(message);
        }
    }

    private final List<Option> options = new ArrayList<Option>();
    private final Map<Option, Object> values = new HashMap<Option, Object>();

    private Option add(Character shortForm, String longForm, Kind kind) {
        Option option = new Option(shortForm, longForm, kind);
        options.add(option);
        return option;
    }

    public Option addBooleanOption(String longForm) {
        return add(null, longForm, Kind.FLAG);
    }

    public Option flag(char shortForm, String longForm) {
        return add(shortForm, longForm, Kind.FLAG);
    }

    public Option numberOption(char shortForm, String longForm) {
        return add(shortForm, longForm, Kind.NUMBER);
    }

    public Option stringOption(char shortForm, String longForm) {
        return add(shortForm, longForm, Kind.STRING);
    }

    /** The parsed value: Boolean.TRUE for a flag given, an Integer or a String; null if the option was not given. */
    public Object getOptionValue(Option option) {
        return values.get(option);
    }

    public Object getValue(Option option) {
        return getOptionValue(option);
    }

    public void parse(String[] args) throws OptionException {
        values.clear();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--")) {
                break;
            } else if (arg.startsWith("--")) {
                int eq = arg.indexOf('=');
                String name = eq < 0 ? arg.substring(2) : arg.substring(2, eq);
                Option option = find(null, name, arg);
                if (option.kind == Kind.FLAG) {
                    if (eq >= 0) {
                        throw new OptionException("option " + arg.substring(0, eq) + " takes no value");
                    }
                    values.put(option, Boolean.TRUE);
                } else if (eq >= 0) {
                    values.put(option, option.convert(arg.substring(eq + 1)));
                } else if (i + 1 < args.length) {
                    values.put(option, option.convert(args[++i]));
                } else {
                    throw new OptionException("option " + arg + " needs a value");
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                for (int j = 1; j < arg.length(); j++) {
                    Option option = find(arg.charAt(j), null, "-" + arg.charAt(j));
                    if (option.kind == Kind.FLAG) {
                        values.put(option, Boolean.TRUE);
                    } else if (j + 1 < arg.length()) {
                        values.put(option, option.convert(arg.substring(j + 1)));
                        break;
                    } else if (i + 1 < args.length) {
                        values.put(option, option.convert(args[++i]));
                    } else {
                        throw new OptionException("option " + arg + " needs a value");
                    }
                }
            }
        }
    }

    private Option find(Character shortForm, String longForm, String given) throws OptionException {
        for (Option option : options) {
            if (shortForm != null ? shortForm.equals(option.shortForm) : longForm.equals(option.longForm)) {
                return option;
            }
        }
        throw new OptionException("unknown option " + given);
    }
}
