package welderex.hub;

/**
 * One recommended app of recommend.xml.
 */
public class RecommendItem {
    public String name;
    public String url;
    public String iconUrl;
    public String size;
    public String summary;
    public String developer;
    public String detail;
    public String downloadUrl;
}
