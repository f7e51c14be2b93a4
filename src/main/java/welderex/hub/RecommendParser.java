package welderex.hub;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads recommend.xml: an &lt;app&gt; element per recommended app, its fields as attributes.
 */
public class RecommendParser {

    public static List<RecommendItem> parse(String xml) {
        List<RecommendItem> list = new ArrayList<>();
        try {
            NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("app");
            for (int i = 0; i < apps.getLength(); i++) {
                Element app = (Element) apps.item(i);
                RecommendItem item = new RecommendItem();
                item.name = app.getAttribute("name");
                item.url = app.getAttribute("url");
                item.iconUrl = app.getAttribute("icon");
                item.size = app.getAttribute("size");
                item.summary = app.getAttribute("summary");
                item.developer = app.getAttribute("developer");
                item.detail = app.getAttribute("detail");
                item.downloadUrl = app.getAttribute("download");
                list.add(item);
            }
        } catch (Exception e) {
            Logger2.error("RecommendParser", e);
        }
        return list;
    }
}
