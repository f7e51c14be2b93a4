/*
 * SAX-parses an XML list into CikuItem objects, which are appended to the caller's list. Each item
 * also gets a download status, worked out from files on disk, an MD5 stored in preferences and the
 * application's active download sessions. parse sets the shared fields and starts the reader,
 * which then calls startElement, characters and endElement in document order. The fields text,
 * currentTag and currentItem carry state between those callbacks, and a cmd5 element's text is
 * kept for getCmd5.
 */
package welderex.hub;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CikuListParser extends DefaultHandler {
	private StringBuilder text = new StringBuilder();
	private List<CikuItem> items;
	private String currentTag;
	private CikuItem currentItem;
	private String cmd5 = null;
	private String expectedMd5;
	private boolean md5Check;

	/**
	 * Returns null on success and "error" on any exception, which is logged. Items already added
	 * before a failure stay in the list. The settings key and flag are read once here for the
	 * whole parse.
	 */
	public String parse(String xmlString, List<CikuItem> list) {
		try {
			expectedMd5 = CikuSettings.getCikuKey();
			md5Check = CikuSettings.isCikuEnabled();
			items = list;
			InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler reads localName, which a parser without namespaces leaves empty off Android
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			xr.setContentHandler(this);
			xr.parse(new InputSource(is));
		} catch (Exception e) {
			Logger2.error("newCikuListParser", e);
			return "error";
		}
		return null;
	}

	@Override
	public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended and read as a
		// whole in endElement.
		text.append(arg0, arg1, arg2);
		super.characters(arg0, arg1, arg2);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// text was cleared by the last startElement, so it holds only this element's own text.
		// currentTag is nulled at the end of every call, so an enclosing tag such as item, closing
		// right after a child, matches none of the field branches.
		String str = text.toString();
		String extName = null;
		String fileName = null;

		if ("cmd5".equals(currentTag)) {
			this.setCmd5(str);
		} else if ("package".equals(currentTag)) {
			currentItem.setPackageName(str);
		} else if ("id".equals(currentTag)) {
			// A non-numeric id makes parseInt throw, which aborts the whole parse and makes parse
			// return "error".
			currentItem.setId(Integer.parseInt(str));
		} else if ("ver".equals(currentTag)) {
			currentItem.setVersion(str);
		} else if ("size".equals(currentTag)) {
			currentItem.setSize(str);
		} else if ("summary".equals(currentTag)) {
			currentItem.setSummary(str);
		} else if ("dsd".equals(currentTag)) {
			JSONArray jsonArray;
			try {
				// A malformed dsd value is logged and skipped, keeping any entries added before
				// the error.
				jsonArray = new JSONArray(str);
				for (int k = 0; k < jsonArray.length(); k++) {
					currentItem.dsdList.add(jsonArray.getString(k));
				}
			} catch (JSONException e1) {
				Logger2.error("NewCikuListParser", e1);
			}
		} else if ("durl".equals(currentTag)) {
			currentItem.setDownloadUrl(str);
			int slash = str.lastIndexOf("/");
			int dot = str.lastIndexOf(".");
			if (dot <= slash) {
				dot = str.length();
			}
			extName = str.substring(dot, str.length());
			fileName = str.substring(slash + 1, dot);
			currentItem.setExtension(extName);
			currentItem.setFileName(fileName);
		}
		if (localName.equals("item")) {
			// 判断下载状态
			File file = new File(FileUtils.getFilePath(currentItem, true));
			File fileOri = new File(FileUtils.getFilePath(currentItem, false));
			String md5 = AppPreferences2.getInstance().getString(currentItem.key, "");
			DigitizeApplication application = DigitizeApplication.getInstance();
			Map<String, DownloadManager2> sessions = application.getSessions();

			// The branches are tried in order, and only the first match sets the status. Here the
			// path from getFilePath(currentItem, false) exists with no stored MD5: any running
			// session for the key is stopped and dropped, and the file at the other path is
			// deleted.
			if (fileOri.exists() && StringUtils.isBlank(md5)) {
				DownloadManager2 dManager = sessions.get(currentItem.key);
				if (dManager != null) {
					dManager.stop();
					sessions.remove(currentItem.key);
					application.setSessions(sessions);
					application.setBusy(false);
					DownloadStore.remove(currentItem.key);
				}
				File file2 = new File(FileUtils.getFilePath(currentItem, true));
				if (file2.exists()) {
					file2.delete();
				}
				currentItem.status = "7";
			} else if (!StringUtils.isBlank(md5)) {
				if (".dict".equals(currentItem.extension)) {
					// A .dict item gets status "9" only if its stored MD5 matches the configured
					// key and the check is enabled. Otherwise its status is left as it was.
					if (md5.equalsIgnoreCase(expectedMd5) && md5Check) {
						currentItem.status = "9";
					}

				} else if (".audio".equals(currentItem.extension)) {
					currentItem.status = "9";
				}
			} else if (file.exists() && sessions.get(currentItem.key) == null) {
				int progress = DownloadStore.getProgressBytes(currentItem.key);
				long totalSize = DownloadStore.getTotalSize(currentItem.key);
				if (progress >= 0 && totalSize > 0) {
					// Progress bytes are scaled to a percentage, multiplied by 0.98, truncated,
					// and then 2 is added. For example, 500 of 1000 bytes gives 50, then 49, then
					// 51.
					progress = (int) ((progress * 100f / totalSize) * 0.98);
					currentItem.progress = progress + 2;
					currentItem.status = "3";
				} else {
					// Without usable progress data, the leftover file and its stored record are
					// removed so the item starts over.
					currentItem.status = "0";
					file.delete();
					DownloadStore.remove(currentItem.key);
				}
			} else if (sessions.get(currentItem.key) != null) {
				int progress = DownloadStore.getProgressBytes(currentItem.key);
				long totalSize = DownloadStore.getTotalSize(currentItem.key);
				if (progress >= 0 && totalSize > 0) {
					progress = (int) ((progress * 100f / totalSize) * 0.98);
					currentItem.progress = progress + 2;
				}
				currentItem.status = "1";
			} else if (!file.exists() && sessions.get(currentItem.key) == null) {
				currentItem.status = "0";
			}

			items.add(currentItem);
			currentItem = null;
		}
		currentTag = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
		// A new item gets a fresh empty dsdList, so dsd values never carry over from the previous
		// item.
		if (localName.equals("item")) {
			currentItem = new CikuItem();
			ArrayList<String> arrayList = new ArrayList<>();
			currentItem.dsdList = arrayList;
		}
		currentTag = localName;
		super.startElement(uri, localName, qName, attributes);
	}

	public String getCmd5() {
		return cmd5;
	}

	public void setCmd5(String cmd5) {
		this.cmd5 = cmd5;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
}
