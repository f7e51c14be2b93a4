/*
 * Parses a server configuration XML string in one pass. Server time and version-update details go
 * into this object's own fields. Notice, WeChat, market, registration, log and DNS settings are
 * written into the AppPreferences2 singleton. parseXml must run before the getters; until then
 * they return null, false or 0. Each section reads the first element with its tag found anywhere
 * under the root, and a missing or non-numeric value leaves the earlier stored setting untouched.
 * Any exception is logged and ends parsing, so settings written before the failure stay written
 * and later ones are skipped.
 */
package welderex.hub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigXmlParser {

	private String version = null;
	private String upToDate = null;
	private boolean forceUpdate = false;
	/**
	 * Holds only the non-empty desc items, in document order. It stays null when none are found,
	 * and a later parseXml call appends to the list left by an earlier one.
	 */
	private List<String> descItems = null;
	private String url = null;
	/**
	 * Holds the server time as sent. It is 0 when the element is absent or not numeric.
	 */
	private long serverTime = 0;
	private List<String> dsdItems = null;
	private int reserved = 0;

	public ConfigXmlParser() {
	}

	/**
	 * Encodes the string as UTF-8 bytes and parses them into a DOM tree. A null xml throws inside
	 * the try, so it is only logged and no fields change.
	 */
	public void parseXml(String xml) {

		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setIgnoringComments(true);
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			docBuilderFactory.setExpandEntityReferences(false);
			//禁止加载外部实体
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading outside content that the document names. If the parser rejects these
				// features, it is still used without them.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				//解析器不支持这些特性
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(stream);
			Element root = doc.getDocumentElement();

			//解析服务器时间
			NodeList servertimeElements = root.getElementsByTagName("servertime");
			// getElementsByTagName searches all descendants and not only direct children. A
			// servertime element nested at any depth counts, and only the first one is read.
			if(servertimeElements!=null && servertimeElements.getLength()>0){
				String servertimeStr = HtmlFormatter.getText(servertimeElements.item(0));
				if (StringUtils.isNumeric(servertimeStr)) {
					// A digit string too large for a long makes parseLong throw. That ends the
					// whole parse in the catch below, so every later section is skipped.
					this.serverTime = Long.parseLong(servertimeStr);
				}
			}

			//解析公告信息
			String notice = null;
			String noticeUrl = null;
			NodeList noticeElements = root.getElementsByTagName("notice");
			if (noticeElements != null && noticeElements.getLength() > 0) {
				Element noticeRoot = (Element) noticeElements.item(0);
				NodeList textElements = noticeRoot.getElementsByTagName("text");
				if (textElements != null && textElements.getLength() > 0) {
					notice = HtmlFormatter.getText(textElements.item(0));
				}
				NodeList hrefElements = noticeRoot.getElementsByTagName("href");
				if (hrefElements != null && hrefElements.getLength() > 0) {
					noticeUrl = HtmlFormatter.getText(hrefElements.item(0));
				}
			}

			AppPreferences2 preferences = AppPreferences2.getInstance();

			//公告与上次不同时才保存为新公告
			String lastNotice = preferences.getLastNoticeMessage();
			String newNotice = null;
			// The notice is saved only when it differs from the last one. For example, with last
			// "A" and incoming "B", the last notice becomes "B", the URL is cleared and the
			// message becomes "B". With "A" again, only a present href is applied.
			if (StringUtils.isEmpty(lastNotice) || !lastNotice.equals(notice)) {
				preferences.setLastNoticeMessage(notice);

				// Clearing the URL on each new notice drops the link left from the previous
				// notice. The href read just above is applied again below when it is present.
				preferences.setNoticeUrl("");
				newNotice = notice;
			}

			// A null or empty notice is still recorded as the last notice, but it never replaces
			// the displayed message.
			if(!StringUtils.isEmpty(newNotice)){
				preferences.setNoticeMessage(newNotice);
			}
			if(!StringUtils.isEmpty(noticeUrl)){
				preferences.setNoticeUrl(noticeUrl);
			}

			//解析微信配置的次数
			NodeList wxSetTimeElements = root.getElementsByTagName("wxconf_times");
			if (wxSetTimeElements != null && wxSetTimeElements.getLength() > 0) {
				String wxSetTimeStr = HtmlFormatter.getText(wxSetTimeElements.item(0));
				if (StringUtils.isNumeric(wxSetTimeStr)) {
					preferences.setWeixinTimes(Integer.parseInt(wxSetTimeStr));
				}
			}

			//解析微信提示的文本
			NodeList wxSetTextElements = root.getElementsByTagName("wxconf_text");
			if(wxSetTextElements != null && wxSetTextElements.getLength()>0){
				String wxSetText = HtmlFormatter.getText(wxSetTextElements.item(0));
				preferences.setWeixinNotice(wxSetText);
			}

			//解析mtimes次数-------------------------
			NodeList mtimesElements = root.getElementsByTagName("mtimes");
			if(mtimesElements!=null && mtimesElements.getLength()>0){
				String mtimeString = HtmlFormatter.getText(mtimesElements.item(0));
				if(StringUtils.isNumeric(mtimeString)){
					AppPreferences2.getInstance().setMarketTimes(Integer.parseInt(mtimeString));
				}
			}

			//-----------------是否打开登录注册---------------
			//mreg
			NodeList mreg = root.getElementsByTagName("mreg");
			// Any mreg element stores 0, whatever its text. Without one, 1 is stored.
			if(mreg!=null && mreg.getLength()>0){
				preferences.setStatusPhoneRegister(0);
			}else{
				preferences.setStatusPhoneRegister(1);
			}

			//--------------log的版本---------------
			NodeList logver = root.getElementsByTagName("logver");
			if(logver!=null && logver.getLength()>0){
				String logverString = HtmlFormatter.getText(logver.item(0));
				if(!StringUtils.isEmpty(logverString)){
					preferences.setSendLogVer(logverString);
				}
			}

			//------------log发送的间隔---------------------
			NodeList loggap = root.getElementsByTagName("loggap");
			if(loggap!=null && loggap.getLength()>0){
				String loggapString = HtmlFormatter.getText(loggap.item(0));
				if(StringUtils.isNumeric(loggapString)){
					// The value is multiplied by 1000 before saving, so a loggap of 30 is stored
					// as 30000.
					preferences.setSendLogGap(1000L*Long.parseLong(loggapString));
				}
			}

			//-----log的类型-----------
			NodeList logtype = root.getElementsByTagName("logtype");
			if(logtype!=null && logtype.getLength()>0){
				String logtypeString = HtmlFormatter.getText(logtype.item(0));
				if(!StringUtils.isEmpty(logtypeString)){
					preferences.setSendLogType(logtypeString);
				}
			}

			//--------是否发送log------------
			NodeList islog = root.getElementsByTagName("islog");
			if(islog!=null && islog.getLength()>0){
				String islogString = HtmlFormatter.getText(islog.item(0));
				if(!StringUtils.isEmpty(islogString)){
					// Only the exact texts OK and FAIL change the flag. Any other text keeps the
					// stored value.
					if("OK".equals(islogString)){
						preferences.setIsSendLog(true);
					}else if("FAIL".equals(islogString)){
						preferences.setIsSendLog(false);
					}
				}
			}

			//------------dns的解析开启------------------
			NodeList dnsenable = root.getElementsByTagName("dnsenable");
			if(dnsenable!=null && dnsenable.getLength()>0){
				// Any text other than exactly "1", including empty text, turns DNS off.
				if("1".equals(HtmlFormatter.getText(dnsenable.item(0)))){
					AppPreferences2.getInstance().setDnsEnable(true);
				}else{
					AppPreferences2.getInstance().setDnsEnable(false);
				}
			}

			//-----------stt的有效期-------------------------------
			NodeList stttl = root.getElementsByTagName("stttl");
			if(stttl!=null && stttl.getLength()>0){
				String stttlString = HtmlFormatter.getText(stttl.item(0));
				if(StringUtils.isNumeric(stttlString)){
					AppPreferences2.getInstance().setStttlTime(Long.parseLong(stttlString));
				}
			}

			//-------------dns的有效期-----------------------------------
			NodeList dnsttl = root.getElementsByTagName("dnsttl");
			if(dnsttl!=null && dnsttl.getLength()>0){
				String dnsttlString = HtmlFormatter.getText(dnsttl.item(0));
				if(StringUtils.isNumeric(dnsttlString)){
					AppPreferences2.getInstance().setDnsttlTime(Long.parseLong(dnsttlString));
				}
			}

			NodeList uptodateElements = root.getElementsByTagName("uptodate");
			if (uptodateElements != null && uptodateElements.getLength() > 0) {
				this.upToDate = HtmlFormatter.getText(uptodateElements.item(0));
				// An uptodate element ends parsing here. A newversion in the same document is then
				// ignored, and version, url and forceUpdate keep their earlier values.
				return;
			}

			NodeList newversionElements = root.getElementsByTagName("newversion");
			if (newversionElements != null && newversionElements.getLength() > 0) {
				Element newversionRoot = (Element) newversionElements.item(0);
				NodeList versionElements = newversionRoot.getElementsByTagName("version");
				if (versionElements != null && versionElements.getLength() > 0) {
					this.version = HtmlFormatter.getText(versionElements.item(0));
				}

				NodeList urlElements = newversionRoot.getElementsByTagName("url");
				if (urlElements != null && urlElements.getLength() > 0) {
					this.url = HtmlFormatter.getText(urlElements.item(0));
				}

				// forceUpdate is reset only when a newversion element exists. It becomes true only
				// when the force text is exactly "1".
				this.forceUpdate = false;
				NodeList forceElements = newversionRoot.getElementsByTagName("force");
				if (forceElements != null && forceElements.getLength() > 0) {
					String force = HtmlFormatter.getText(forceElements.item(0));
					if ("1".equals(force))
						this.forceUpdate = true;
				}

				NodeList descElements = newversionRoot.getElementsByTagName("desc");
				if (descElements != null && descElements.getLength() > 0) {
					Element descRoot = (Element) descElements.item(0);
					// The item search also reaches nested elements. Blank items are skipped, and
					// the list is created only when the first item is kept.
					NodeList itemElements = descRoot.getElementsByTagName("item");
					if (itemElements != null && itemElements.getLength() > 0) {
						for (int i = 0; i < itemElements.getLength(); i++) {
							String item = HtmlFormatter.getText(itemElements.item(i));
							if (item != null && item.length() > 0) {
								if (this.descItems == null) {
									this.descItems = new ArrayList<String>();
								}
								this.descItems.add(item);
							}
						}
					}
				}

				NodeList dsdElements = newversionRoot.getElementsByTagName("dsd");
				if (dsdElements != null && dsdElements.getLength() > 0) {
					Element dsdRoot = (Element) dsdElements.item(0);
					NodeList dElements = dsdRoot.getElementsByTagName("d");
					if (dElements != null && dElements.getLength() > 0) {
						for (int i = 0; i < dElements.getLength(); i++) {
							String str = HtmlFormatter.getText(dElements.item(i));
							if (str != null && str.length() > 0) {
								if (this.dsdItems == null) {
									this.dsdItems = new ArrayList<String>();
								}
								this.dsdItems.add(str);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger2.error("parser dicthome", ex);
		}
	}

	public List<String> getDescItems() {
		return descItems;
	}

	public long getServerTime() {
		return serverTime;
	}

	public String getUpToDate() {
		return upToDate;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

}
