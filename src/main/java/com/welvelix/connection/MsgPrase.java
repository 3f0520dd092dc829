/*
 * Decrypts an incoming IM payload, reads its "data" JSON object and fills a caller-supplied
 * StudyMessage, choosing which party becomes the conversation target from the "totype" account
 * type and the "messageType". getImMessage drives the whole flow: it sends group-style types
 * through parserClusterFT, hands type "11" bodies to the parserYA40x helpers, which post EventBus
 * events and return the display text, then builds thumbnails with getBitmap, removes clusters for
 * types 100 and 101, and starts video caching for type 6. Order matters: the append data must be
 * set before isNeedIgnore reads it, and the target JID must be set before parserYA400ToMsg deletes
 * notifications keyed by it. getImMessage catches and prints every failure instead of throwing, so
 * a bad payload leaves the message only partly filled.
 */
package com.welvelix.connection;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.safetrain.model.ISafeTrainLiveEvent;
import com.campus.safetrain.model.SafeTrainLiveData;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MsgPrase {

	/**
	 * Fills message in place from the encrypted string data. myJid is compared against sender and
	 * from JIDs to decide role 0 (own message), and isChatRoom only affects notify status.
	 */
	public static void getImMessage(Context context, StudyMessage message, String data, boolean isChatRoom,
								   String myJid) {
		String str = data;
		try {
			// The payload is decrypted before JSON parsing; a decryption or parse failure jumps to
			// the outer catch and nothing is set on message.
			str = Utils.decrypt(str);
			JSONObject jobj = new JSONObject(str);
			jobj = jobj.getJSONObject("data");
			String messageType = PreferencesUtils.isNull(jobj, "messageType");
			// Types 9 and 10 are folded into 8, so every later check on "8" (here and in
			// parserClusterFT) also covers them, and setMessageType stores 8.
			if ("9".equals(messageType) || "10".equals(messageType))
				messageType = "8";
			String toJID = PreferencesUtils.isNull(jobj, "toJID");
			String toName = PreferencesUtils.isNull(jobj, "toName");
			String toImageURL = PreferencesUtils.isNull(jobj, "toImageURL");
			String fromJID = PreferencesUtils.isNull(jobj, "fromJID");
			String fromImageURL = PreferencesUtils.isNull(jobj,
					"fromImageURL");
			String fromName = PreferencesUtils.isNull(jobj, "fromName");
			String meaasgeTitle = PreferencesUtils.isNull(jobj,
					"meaasgeTitle");
			String textContent = PreferencesUtils.isNull(jobj,
					"textContent");
			String imgContent = PreferencesUtils.isNull(jobj,
					"imgContent");
			String audioContent = PreferencesUtils.isNull(jobj,
					"audioContent");
			String audioLong = PreferencesUtils.isNull(jobj, "audioLong");
			String notifyUrl = PreferencesUtils.isNull(jobj, "notifyUrl");
			String level = PreferencesUtils.isNull(jobj, "level");
			String toAccountType = PreferencesUtils.isNull(jobj, "totype");
			String note = null;
			int statisticSumCount = PreferencesUtils.isInt(jobj,
					"statisticSumCount");
			int statisticMark = PreferencesUtils.isInt(jobj,
					"statisticMark");
			String notifyClassify = PreferencesUtils.isNull(jobj,
					"notifyClassify");
			String senderJID = PreferencesUtils.isNull(jobj,
					"senderJID");
			String senderName = PreferencesUtils.isNull(jobj,
					"senderName");
			String senderImageURL = PreferencesUtils.isNull(jobj,
					"senderImageURL");

			if (senderJID == null)
				senderJID = "";

			note = PreferencesUtils.isNull(jobj, "note");

			String server_type = PreferencesUtils.isNull(jobj, "server_type");

			String message_append_data = PreferencesUtils.isNull(jobj, "message_append_data");

			// These three are set before the account-type branching because isNeedIgnore in the
			// "11" branch reads the append data back from message.
			message.setRealNote(note);
			message.setServer_type(server_type);
			message.setMessage_append_data(message_append_data);

			String urlMessageId = PreferencesUtils.isNull(jobj, "messageid");
			int unconfirmedCount = PreferencesUtils.isInt(jobj,
					"unconfirmedCount");
			// Role starts at 1 and is lowered to 0 only by the branches that find myJid as sender
			// or from JID.
			message.setRole(1);
			// In most account types the remote from-party becomes the conversation target (toJid),
			// so the conversation is keyed by whoever sent the message, with the sender fields
			// kept separately.
			if ("1".equals(toAccountType)) {// 单聊
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));

			} else if ("2".equals(toAccountType)) {// 留言板
				if ("8".equals(messageType)) {
					message.setToJid(senderJID);
					message.setToImageURL(senderImageURL);
					message.setToName(URLDecoder.decode(senderName));
					message.setFromJID(senderJID);
					message.setFromImageURL(senderImageURL);
					message.setFromName(URLDecoder.decode(senderName));
				} else if ("22".equals(messageType)) {
					message.setToJid(fromJID);
					message.setToImageURL(fromImageURL);
					message.setToName(URLDecoder.decode(fromName));
					message.setFromJID(toJID);
					message.setFromImageURL(toImageURL);
					message.setFromName(URLDecoder.decode(toName));
				} else if ("200".equals(messageType)) {
					// Friend notices are grouped under one fixed conversation id and name instead
					// of the sender's JID; the real requester is kept in the sender fields.
					message.setToJid("xinpengyou");
					message.setToName("新朋友");
					message.setToImageURL(fromImageURL);
					message.setFromJID(toJID);
					message.setFromImageURL(toImageURL);
					message.setFromName(URLDecoder.decode(toName));
					message.setSenderJID(fromJID);
					message.setSenderImageUrl(fromImageURL);
					message.setSenderName(URLDecoder.decode(fromName));
				} else if ("301".equals(messageType)) {
					message.setToJid(toJID);
					message.setToImageURL(toImageURL);
					message.setToName(URLDecoder.decode(toName));
					message.setFromJID(fromJID);
					message.setFromImageURL(fromImageURL);
					message.setFromName(URLDecoder.decode(fromName));
				} else {
					// For the remaining board messages the direction depends on who sent it: if
					// myJid sent it the fields keep their direction and role becomes 0, otherwise
					// to and from are swapped so the other party is the target.
					if (fromJID.equals(myJid)) {
						message.setRole(0);
						message.setToJid(toJID);
						message.setToImageURL(toImageURL);
						message.setToName(URLDecoder.decode(toName));
						message.setFromJID(fromJID);
						message.setFromImageURL(fromImageURL);
						message.setFromName(URLDecoder.decode(fromName));
					} else {
						message.setToJid(fromJID);
						message.setToImageURL(fromImageURL);
						message.setToName(URLDecoder.decode(fromName));
						message.setFromJID(toJID);
						message.setFromImageURL(toImageURL);
						message.setFromName(URLDecoder.decode(toName));
					}
				}

			} else if ("3".equals(toAccountType)) { // 自定义
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("4".equals(toAccountType)) { // 公众号
				// A leading "#" is dropped from the JID, e.g. "#abc" becomes "abc"; other JIDs are
				// used unchanged.
				if (fromJID.startsWith("#"))
					message.setToJid(fromJID.substring(1, fromJID.length()));
				else
					message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("5".equals(toAccountType)) { // 朋友圈
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("6".equals(toAccountType)) {// 群聊
				parserClusterFT(message, messageType, toJID, toName,
						toImageURL, fromJID, fromImageURL, fromName, senderJID,
						senderName, senderImageURL, toAccountType, myJid);
			} else if ("7".equals(toAccountType)) {
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("8".equals(toAccountType)) {// 短信回执
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("9".equals(toAccountType)) {//通知服务消息
				message.setToJid(fromJID);
				message.setToImageURL(fromImageURL);
				message.setToName(URLDecoder.decode(fromName));
				message.setSenderJID(senderJID);
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else if ("11".equals(toAccountType)) {// 安全学习圈
				// When the append data marks the message as ignorable, a quality-change event has
				// already been posted and the method returns early, leaving message with only the
				// note, server type, append data and role set.
				if (isNeedIgnore(message)) {
					return;
				}
				// The target is resolved first because parserYA400ToMsg deletes notify messages by
				// message.getToJid().
				parserClusterFT(message, messageType, toJID, toName,
						toImageURL, fromJID, fromImageURL, fromName,
						senderJID, senderName, senderImageURL, toAccountType,
						myJid);
				try {
					// The text content is URL-decoded, then run through Tool.julongXMPPDecoding,
					// and must then parse as JSON; if any step fails the local catch keeps the raw
					// textContent and no note is set.
					String messageDecoding = URLDecoder.decode(textContent);
					messageDecoding = Tool
							.julongXMPPDecoding(messageDecoding);
					JSONObject jmessage = new JSONObject(messageDecoding);
					if ("400".equals(messageType)) {
						textContent = parserYA400ToMsg(context, message,
								jmessage);// 安全培训
					} else if ("401".equals(messageType)) {
						textContent = parserYA401ToMsg(message, jmessage);// 安全课程发送
					} else if ("402".equals(messageType)) {
						textContent = parserYA402ToMsg(message, jmessage);// 安全课程回执
					} else if ("403".equals(messageType)) {
						textContent = parserYA403ToMsg(message, jmessage);// 安全培训结束
					} else if ("404".equals(messageType)) {
						textContent = parserYA404ToMsg(message, jmessage);// 直播开始
					} else if ("405".equals(messageType)) {
						textContent = parserYA405ToMsg(message, jmessage);// 直播结束
					}
					// The decoded JSON body is kept as the note, while textContent is replaced by
					// the "yadtContent" text returned by the matching parser; types outside
					// 400–405 keep their original text.
					message.setNote(messageDecoding);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (audioLong.length() == 0)
				audioLong = "0";
			try {
				// A non-numeric totype is ignored here and the account type keeps whatever value
				// message already had.
				message.setAccountType(Integer.valueOf(toAccountType));
			} catch (Exception e) {
			}

			// A message from the conversation that is currently open gets status 1.
			String fromJidTemp = KernerHouse.instance().getChatFromJid();
			if (message.getFromJID().equals(fromJidTemp)) {
				message.setStatus(1);
			}

			message.setMessageTitle(URLDecoder.decode(meaasgeTitle));
			/**
			 * 此处数据库中img_content这个字段存储着图片地址
			 */
			message.setImgContent(imgContent);

			// Audio content is URL-decoded twice, so a doubly escaped value such as "%2520"
			// becomes "%20" and then a space.
			message.setAudioContent(URLDecoder.decode(URLDecoder
					.decode(audioContent)));

			// Missing, empty or literal "null"/"NULL" lengths, and any value that fails to parse,
			// give an audio length of 0.
			if (audioLong == null || audioLong.length() == 0
					|| "null".equals(audioLong) || "NULL".equals(audioLong)) {
				message.setAudioLong(0);
			} else {
				try {
					message.setAudioLong(Integer.valueOf(audioLong));
				} catch (Exception e) {
					message.setAudioLong(0);
				}
			}

			message.setNotifyUrl(notifyUrl);

			// A non-numeric messageType throws here, and the outer catch skips every remaining
			// step, including thumbnails and cluster removal.
			message.setMessageType(Integer.valueOf(messageType));
			if ("3".equals(messageType)) {
				if (isChatRoom)
					message.setNotifyStatus(1);
				else
					message.setNotifyStatus(0);
			}
			String toJIDs = PreferencesUtils.isNull(jobj, "appointJids");
			message.setAppointJids(toJIDs);
			// The notify status is forced to 1 only in a chat room, for account type 6 or 11, when
			// the "appointJids" value is not empty.
			boolean atMyself = (!"".equals(toJIDs))
					&& ((isChatRoom) && (("6".equals(toAccountType)) || ("11"
					.equals(toAccountType))));

			if (atMyself)
				message.setNotifyStatus(1);

			try {
				message.setTextContent(URLDecoder.decode(textContent));
			} catch (Exception e) {
				message.setTextContent(textContent);
			}

			// Status is decided again from the target JID: 1 when the target is the open
			// conversation, otherwise 0.
			if (message.getToJid().trim()
					.equals(KernerHouse.instance().getChatFromJid()))
				message.setStatus(1);
			else {
				message.setStatus(0);
			}
			// An empty or missing level defaults to 2; a non-numeric level throws into the outer
			// catch.
			message.setLevel(Integer.valueOf((level != null)
					&& (level.length() > 0) ? level : "2"));

			MsgPrase.getBitmap(context, message);
			message.setNotifyClassify(URLDecoder.decode(notifyClassify));
			message.setStatisticMark(statisticMark);
			message.setStatisticSumCount(statisticSumCount);
			message.setUrlMessageId(urlMessageId);
			message.setUnconfirmedCount(unconfirmedCount);
			// Types 100 and 101 carry a cluster id in the text content; the cluster and its notify
			// messages are deleted locally and an IDelCluster event is posted so listeners can
			// react.
			if ((message.getMessageType() == 101)
					|| (message.getMessageType() == 100)) {
				String strClusterId = message.getTextContent();
				StudyCluster c = new StudyCluster();
				c.setId(strClusterId);
				c.setName(URLDecoder.decode(meaasgeTitle));
				// For type 100 the manager is the sender name, or the sender JID when the name is
				// empty; for 101 it is the target name, or the target JID when that name is null
				// or empty.
				if (message.getMessageType() == 100) {
					if (senderName.length() > 0)
						c.setManager(URLDecoder.decode(senderName));
					else
						c.setManager(senderJID);
				} else {
					if (message.getToName() != null
							&& message.getToName().length() > 0) {
						c.setManager(message.getToName());
					} else {
						c.setManager(message.getToJid());
					}
				}

				DBManager.Instance(context).getClusterDb()
						.deleteCluster(c);
				DBManager.Instance(context).getNotifyMessageDb()
						.deleteNotifyMessage(c.getId());

				IDelCluster ic = new IDelCluster(c,
						message.getMessageType());
				de.greenrobot.event.EventBus.getDefault().post(ic);
			}

            // Only message type 6 triggers video caching, which itself runs only on Wi-Fi.
            if("6".equals(messageType)){
				videoCache(context, message);
            }
            

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the append data parses, has a "module_data" object and its
	 * "messageIgnore" is "ignore"; in that case a changequality live event is posted with the
	 * channel, codes and bit-rate type, with 0 given as the fallback bit rate. Any parse failure
	 * is printed and false is returned.
	 */
	public static boolean isNeedIgnore(StudyMessage message) {
		boolean result = false;
		if (message != null && !TextUtils.isEmpty(message.getMessage_append_data())) {

			try {
				JSONObject moduleJson = new JSONObject(message.getMessage_append_data()).getJSONObject("module_data");
				String messageIgnore = PreferencesUtils.isNull(moduleJson, "messageIgnore");
				if ("ignore".equals(messageIgnore)) {
					SafeTrainLiveData data = new SafeTrainLiveData();
					data.setChannelID(PreferencesUtils.isNull(moduleJson, "channelid"));
					data.setYaCode(PreferencesUtils.isNull(moduleJson, "yaCode"));
					data.setYaExeCode(PreferencesUtils.isNull(moduleJson, "yaExeCode"));
					data.setBitRateType(StringUtils.convert2Int(PreferencesUtils.isNull(moduleJson, "bitRateType"), 0));
					ISafeTrainLiveEvent ste = new ISafeTrainLiveEvent(data, ISafeTrainLiveEvent.mStatus.changequality);
					EventBus.getDefault().post(ste);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Downloads thumbnails only for images whose content starts with "http" and only on Wi-Fi, and
	 * stores them as "index,encoded" entries in the small bitmap field.
	 */
	public static void getBitmap(Context context, StudyMessage message) {
		String str = "";
		if ((message.getImgContent() != null)
				&& (message.getImgContent().length() != 0)
				&& ("http".equals(message.getImgContent().substring(0, 4)))) {
			if ("WIFI".equals(NetworkControl.getNetType(context).getTypeName())) {
				String path = message.getImgContent();
				// Several URLs separated by ";" are each fetched with the "_200" suffix; the
				// result joins entries with ";", e.g. two images give "0,<a>;1,<b>". An image that
				// fails to load is skipped by the empty catch.
				if (message.getImgContent().indexOf(";") > 0) {
					String paths[] = message.getImgContent().split(";");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < paths.length; i++)
						try {
							byte[] bytes = ImageTools.getImage(paths[i] + "_200");
							str = Tools.bytesEncoding(bytes);
							// For message type 8 only the first image is kept, stored as "0,<a>",
							// and the method returns at once.
							if (message.getMessageType() == 8) {
								str = "0," + str;
								message.setSmallBitmap(str);
								return;
							}
							if (i < paths.length - 1)
								sb.append(String.valueOf(i)).append(",")
										.append(str).append(";");
							else {
								sb.append(String.valueOf(i)).append(",")
										.append(str);
							}
						} catch (Exception e) {
						}
					str = sb.toString();
					message.setSmallBitmap(str);
				} else {

					try {
						// A single URL is fetched with the smaller "_120" suffix and stored with
						// index 0.
						byte[] bytes = ImageTools.getImage(path + "_120");
						String data = Tools.bytesEncoding(bytes);
						message.setSmallBitmap("0," + data);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Fills the target, sender and from fields for group-style account types 6 and 11, stripping a
	 * leading "*" from the JID used as target, e.g. "*g1" becomes "g1". Role becomes 0 when myJid
	 * is the sender (type 8) or the from JID (other types).
	 */
	public static void parserClusterFT(StudyMessage message,
									   String messageType, String toJID, String toName,
									   String toImageURL, String fromJID, String fromImageURL,
									   String fromName, String senderJID, String senderName,
									   String senderImageURL, String toAccountType, String myJid) {
		// For type 8, account type 11 targets the to-JID while other account types target the
		// from-JID; both keep the to image and name and record the sender.
		if ("8".equals(messageType)) {
			if ("11".equals(toAccountType)) {
				if (toJID.startsWith("*"))
					message.setToJid(toJID.substring(1, toJID.length()));
				else {
					message.setToJid(toJID);
				}
				message.setToImageURL(toImageURL);
				message.setToName(URLDecoder.decode(toName));
				message.setSenderJID(senderJID);
				if (senderJID.equals(myJid)) {
					message.setRole(0);
				}
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			} else {
				if (fromJID.startsWith("*"))
					message.setToJid(fromJID.substring(1, fromJID.length()));
				else {
					message.setToJid(fromJID);
				}
				message.setToImageURL(toImageURL);
				message.setToName(URLDecoder.decode(toName));
				message.setSenderJID(senderJID);
				if (senderJID.equals(myJid)) {
					message.setRole(0);
				}
				message.setSenderImageUrl(senderImageURL);
				message.setSenderName(URLDecoder.decode(senderName));
			}
		} else {
			if (toJID.startsWith("*"))
				message.setToJid(toJID.substring(1, toJID.length()));
			else {
				message.setToJid(toJID);
			}
			message.setToImageURL(toImageURL);
			message.setToName(URLDecoder.decode(toName));
			message.setFromJID(fromJID);
			if (fromJID.equals(myJid)) {
				message.setRole(0);
			}
			message.setFromImageURL(fromImageURL);
			message.setFromName(URLDecoder.decode(fromName));
		}
	}

	/**
	 * Training start: clears notify messages stored under the group JID, builds a SafeTrainStruct
	 * with run type "2" and the execution time, posts a trainstart event unless show type is 1,
	 * and returns the "yadtContent" text that becomes the message's text content.
	 */
	public static String parserYA400ToMsg(Context context,
										   StudyMessage message, JSONObject jdata) {
		DBManager.Instance(context).getNotifyMessageDb()
				.deleteNotifyMessage(message.getToJid());

		SafeTrainStruct st = new SafeTrainStruct();
		st.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		st.setYaTitle(PreferencesUtils.isNull(jdata, "yaTitle"));
		st.setYazxCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		st.setExecuteBGdate(PreferencesUtils.isLong(jdata, "yaExeTime"));
		st.setYaRunType("2");
		if (message.getShowType() != 1) {
			ISafeTrainEvent ste = new ISafeTrainEvent(st,
					ISafeTrainEvent.mStatus.trainstart);
			de.greenrobot.event.EventBus.getDefault().post(ste);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}

	/**
	 * Course send: copies the course codes, title, flag, feedback type and time into a
	 * SafeTrainTaskStruct and posts it as an update event unless show type is 1.
	 */
	public static String parserYA401ToMsg(StudyMessage message,
										   JSONObject jdata) {
		SafeTrainTaskStruct sts = new SafeTrainTaskStruct();
		sts.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		sts.setYaExeCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		sts.setYagcCode(PreferencesUtils.isNull(jdata, "yagcCode"));
		sts.setYagcTitle(PreferencesUtils.isNull(jdata, "yagcTitle"));
		sts.setYagcReceiptType(PreferencesUtils.isInt(jdata,
				"yagcFeedBackType"));
		sts.setYagcFlag(PreferencesUtils.isNull(jdata, "yagcFlag"));
		sts.setYazxmxUserCode(PreferencesUtils.isNull(jdata, "yazxUserCode"));
		sts.setYagcTime(PreferencesUtils.isInt(jdata, "yagcTime"));
		if (message.getShowType() != 1) {
			ISafeTrainTaskEvent stte = new ISafeTrainTaskEvent(sts,
					ISafeTrainTaskEvent.Status.update);
			de.greenrobot.event.EventBus.getDefault().post(stte);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}

	/**
	 * Course receipt: records the feedback content and URL and posts a feedback task event unless
	 * show type is 1.
	 */
	public static String parserYA402ToMsg(StudyMessage message,
										   JSONObject jdata) {
		SafeTrainTaskStruct sts = new SafeTrainTaskStruct();
		sts.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		sts.setYaExeCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		sts.setYagcCode(PreferencesUtils.isNull(jdata, "yagcCode"));
		sts.setYagcTitle(PreferencesUtils.isNull(jdata, "yagcTitle"));
		sts.setYagcReceiptCount(PreferencesUtils.isNull(jdata,
				"yagcFeedBackContent"));
		sts.setYagcReceiptUrl(PreferencesUtils.isNull(jdata, "yagcFeedBackUrl"));
		if (message.getShowType() != 1) {
			ISafeTrainTaskEvent stte = new ISafeTrainTaskEvent(sts,
					ISafeTrainTaskEvent.Status.feedback);
			de.greenrobot.event.EventBus.getDefault().post(stte);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}

	/**
	 * Training end: the same fields as training start, but with run type "4" and no execution
	 * time, posted as trainstop unless show type is 1.
	 */
	public static String parserYA403ToMsg(StudyMessage message,
										   JSONObject jdata) {
		SafeTrainStruct st = new SafeTrainStruct();
		st.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		st.setYaTitle(PreferencesUtils.isNull(jdata, "yaTitle"));
		st.setYazxCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		st.setYaRunType("4");
		if (message.getShowType() != 1) {
			ISafeTrainEvent ste = new ISafeTrainEvent(st,
					ISafeTrainEvent.mStatus.trainstop);
			EventBus.getDefault().post(ste);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}

	/**
	 * Live start: carries channel, live time and live URL in a SafeTrainLiveData posted as
	 * livestart unless show type is 1.
	 */
	public static String parserYA404ToMsg(StudyMessage message,
										   JSONObject jdata) {
		SafeTrainLiveData st = new SafeTrainLiveData();
		st.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		st.setYaTitle(PreferencesUtils.isNull(jdata, "yaTitle"));
		st.setYaExeCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		st.setChannelID(PreferencesUtils.isNull(jdata, "channelID"));
		st.setYaLiveTime(PreferencesUtils.isNull(jdata, "yaLiveTime"));
		st.setYaLiveUrl(PreferencesUtils.isNull(jdata, "yaLiveUrl"));
		if (message.getShowType() != 1) {
			ISafeTrainLiveEvent ste = new ISafeTrainLiveEvent(st, ISafeTrainLiveEvent.mStatus.livestart);
			de.greenrobot.event.EventBus.getDefault().post(ste);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}

	/**
	 * Live stop: sends only the codes, title and channel, posted as livestop unless show type is
	 * 1.
	 */
	public static String parserYA405ToMsg(StudyMessage message,
										   JSONObject jdata) {
		SafeTrainLiveData st = new SafeTrainLiveData();
		st.setYaCode(PreferencesUtils.isNull(jdata, "yaCode"));
		st.setYaTitle(PreferencesUtils.isNull(jdata, "yaTitle"));
		st.setYaExeCode(PreferencesUtils.isNull(jdata, "yaExeCode"));
		st.setChannelID(PreferencesUtils.isNull(jdata, "channelID"));
		if (message.getShowType() != 1) {
			ISafeTrainLiveEvent ste = new ISafeTrainLiveEvent(st,
					ISafeTrainLiveEvent.mStatus.livestop);
			de.greenrobot.event.EventBus.getDefault().post(ste);
		}
		return PreferencesUtils.isNull(jdata, "yadtContent");
	}
	
	/**
	 * Starts a background cache of the message's video content as a video-type file, but only when
	 * the network type is Wi-Fi and NetworkControl reports the network as connected.
	 */
	public static void videoCache(final Context context,StudyMessage message){
		boolean isNetConnect = false;
		if(NetworkControl.getNetType(context) != null && 
				 "WIFI".equals(NetworkControl.getNetType(context).getTypeName()))
			isNetConnect = NetworkControl.getNetworkState(context);
		if(!isNetConnect)
			return;
		// The final argument is passed as null.
		DiskCacheUtils.asynCacheFile2Local(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, message.getVideoContent(),null);
	}
}
