/*
 * Sorts command-line tokens into three collections: plain parameters kept in order with
 * duplicates, flags kept as an unordered set, and name-value arguments in a map where a later
 * value for the same name replaces the earlier one. A token starting with "--" becomes an argument
 * when it contains "=" and a flag otherwise, a token starting with a single "-" becomes a flag,
 * and anything else is a parameter. State builds up across parse calls until clear is called.
 * equals, hashCode and toString all work from the same three collections.
 */
package com.calrarel.importer.util.commandline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CommandLineParser {

    private static final String FLAG = "-";
    private static final String ARGUMENT = "--";
    private static final String ASSIGNMENT = "=";
    private static final String WHITESPACE = " ";

    private List<String> parameters = new ArrayList<>();
    private Set<String> flags = new HashSet<>();
    private Map<String, String> arguments = new HashMap<>();

    public void addParameter(final String parameter) {
        parameters.add(parameter);
    }

    public boolean hasParameter(final String parameter) {
        return parameters.contains(parameter);
    }

    public boolean hasParameters() {
        return !parameters.isEmpty();
    }

    public void insertParameter(final int index, final String parameter) {
        parameters.add(index, parameter);
    }

    public int getParameterIndex(final String parameter) {
        return parameters.indexOf(parameter);
    }

    /**
     * Returns null instead of throwing when the index is past the end; a negative index still
     * reaches List.get and throws.
     */
    public String getParameterAtIndex(final int index) {
        if (parameters.size() > index) {
            return parameters.get(index);
        } else {
            return null;
        }
    }

    public void addFlag(final String flag) {
        flags.add(flag);
    }

    public boolean hasFlag(final String flag) {
        return flags.contains(flag);
    }

    public boolean hasFlags() {
        return !flags.isEmpty();
    }

    public void addArgument(final String argumentName, final String argumentValue) {
        arguments.put(argumentName, argumentValue);
    }

    public boolean hasArgument(final String argumentName) {
        return arguments.containsKey(argumentName);
    }

    public boolean hasArguments() {
        return !arguments.isEmpty();
    }

    public String getArgumentValue(final String argumentName) {
        return arguments.get(argumentName);
    }

    /**
     * Trims the line and splits on each single whitespace character, so runs of spaces give empty
     * tokens that the array overload skips; a null line becomes an empty string and so adds
     * nothing.
     */
    public void parse(final String args) {
        parse(StringUtils.trimToEmpty(args).split("\\s"));
    }

    public void parse(final String[] args) {
        for (String arg : args) {
            arg = StringUtils.trimToNull(arg);
            if (arg != null) {
                // The "--" test has to come before the "-" test, because every "--" token also
                // starts with "-".
                if (arg.startsWith(ARGUMENT)) {
                    final int assignmentIndex = arg.indexOf(ASSIGNMENT);
                    // Since the token starts with "--", any "=" sits at index 2 or later, so this
                    // test only checks that an "=" exists; "--host=a=b" gives name "host" and
                    // value "a=b", and "--=x" gives an empty name.
                    if (assignmentIndex > 0) {
                        addArgument(arg.substring(ARGUMENT.length(), assignmentIndex), arg.substring(assignmentIndex + 1));
                    } else {
                        // "--verbose" and "-verbose" both store the flag "verbose", so the two
                        // spellings cannot be told apart afterwards; a lone "-" or "--" stores an
                        // empty flag.
                        addFlag(arg.substring(ARGUMENT.length()));
                    }
                } else if (arg.startsWith(FLAG)) {
                    addFlag(arg.substring(FLAG.length()));
                } else {
                    addParameter(arg);
                }
            }
        }
    }

    public void clear() {
        parameters.clear();
        flags.clear();
        arguments.clear();
    }

    /**
     * Returns an anonymous subclass whose instance initializer runs parse, so its runtime class
     * differs from a plain CommandLineParser; equals still matches it through instanceof.
     */
    public static CommandLineParser createParser(final String args) {
        return new CommandLineParser() {
            {
                parse(args);
            }
        };
    }

    public static CommandLineParser createParser(final String[] args) {
        return new CommandLineParser() {
            {
                parse(args);
            }
        };
    }

    @Override
    public int hashCode() {
        // Hashes the same three collections that equals compares, each with its own multiplier, so
        // equal parsers give equal hashes.
        return 7 * parameters.hashCode() + 31 * flags.hashCode() + 19 * arguments.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof CommandLineParser)) {
            return false;
        } else {
            CommandLineParser parser = (CommandLineParser)obj;
            return parameters.equals(parser.parameters) &&
                   flags.equals(parser.flags) &&
                   arguments.equals(parser.arguments);
        }
    }

    @Override
    public String toString() {
        // Rebuilds a command line with parameters first, then flags prefixed with "-", then
        // arguments as "--name=value". Flag and argument order follow HashSet and HashMap
        // iteration, and a flag read from "--x" is written back as "-x", so the text can differ
        // from the parsed input.
        final StringBuilder builder = new StringBuilder();
        {
            boolean first = true;
            for (String parameter : parameters) {
                if (first) {
                    first = false;
                } else {
                    builder.append(WHITESPACE);
                }
                builder.append(parameter);
            }
            // Adds a separating space only when some parameter was written and flags or arguments
            // follow, so the output never starts or ends with a space.
            if (!first && (hasFlags() || hasArguments())) {
                builder.append(WHITESPACE);
            }
        }
        {
            boolean first = true;
            for (String flag : flags) {
                if (first) {
                    first = false;
                } else {
                    builder.append(WHITESPACE);
                }
                builder.append(FLAG);
                builder.append(flag);
            }
            if (!first && hasArguments()) {
                builder.append(WHITESPACE);
            }
        }
        {
            boolean first = true;
            for (Map.Entry<String, String> argument : arguments.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    builder.append(WHITESPACE);
                }
                builder.append(ARGUMENT);
                builder.append(argument.getKey());
                builder.append(ASSIGNMENT);
                builder.append(argument.getValue());
            }
        }
        return builder.toString();
    }
}
