package welderex.hub;

import java.util.List;

/**
 * One sense of a category entry: part of speech (symbol), inflection, grammar, style, and the
 * lists of definitions and examples.
 */
public class SenseItem {

	public String symbol;
	public String inflection;
	public String gram;
	public String accent;
	public String style;
	public String phonetic;
	public String lang;
	public String field;
	public List<String> definitions;
	public List<String> examples;

	/** The inflection line shown under the part of speech. */
	public String getLetter() {
		return inflection;
	}

	public boolean hasContent() {
		return !StringUtils.isEmptyList(definitions) || !StringUtils.isEmptyList(examples);
	}
}
