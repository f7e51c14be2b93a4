/*
 * Holds a text and a list; hasContent is true if either is non-empty.
 */
package welderex.hub;

import java.util.List;

public class ContentHolder {
	public String text = null;
	public List<String> items = null;

	public boolean hasContent() {
		return !StringUtils.isEmpty(text) || !StringUtils.isEmptyList(items);
	}
}
