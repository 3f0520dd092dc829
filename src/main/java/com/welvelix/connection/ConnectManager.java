/*
 * Keeps one XMPP TCP connection for the app's chat traffic. It connects and logs in with the
 * account stored in shared preferences, listens for chat messages, and turns each encrypted JSON
 * body into a StudyMessage that is saved through DBManager and announced on EventBus. Login runs
 * as LoginProcess on a single-thread executor. Ping failure, connection errors and connect
 * failures all lead back to xLogin, but only while the stored account still equals the static
 * userName. Outgoing messages go through sendMessage: sent ids wait in messageIdSet until their
 * echo arrives, and unsent ones wait in sendFailMessagesList until a LoginEvent xmppSuccessful
 * resends them.
 */
package com.welvelix.connection;

import android.app.Service;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.live.bean.LiveStatusEvent;
import com.campus.safetrain.model.ISafeTrainLiveEvent;
import com.campus.safetrain.model.SafeTrainLiveData;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;
import com.welvelix.mode.LoginEvent;
import com.welvelix.mode.MessageIq;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses the Smack TCP connection so the listeners and helpers below can call connect, login,
 * sendStanza and disconnect on the connection itself; getInstance keeps one shared instance per
 * host and user.
 */
public class ConnectManager extends XMPPTCPConnection
{
	/**
	 * Shared instance; getInstance replaces it when the host or user changes, and unLogin sets it
	 * back to null.
	 */
	private static ConnectManager instance;

	/**
	 * Static credentials shared by every instance. Re-login paths refresh them from shared
	 * preferences, and userName is compared with the stored "account_username" to decide whether
	 * to log in again automatically.
	 */
	private static String userName;
	private static String passWord;
	/**
	 * Host used by the last configuration built; getInstance compares it with
	 * StudyApplication.XMPP_HOST to detect a host change.
	 */
	private static String lastXmppHost = "";

	private String tag = "ConnectManager";

	/**
	 * Chat objects keyed by the full jid "user@host". sendMessage creates them lazily and
	 * removeChat drops them.
	 */
	private final Map<String, Chat> mChats = new HashMap<String, Chat>();
	/**
	 * Interval in seconds handed to PingManager in addChatLister; a failed ping reaches
	 * pingFailedListener.
	 */
	private int PingInterval = 30;

	private LoginProcess loginProcess;

	/**
	 * Messages handed to Smack and not yet echoed back. The chat listener matches an incoming
	 * stanza id against these to confirm delivery, then removes the entry.
	 */
	private Set<StudyMessage> messageIdSet = new HashSet<>();

	/**
	 * Messages that could not be sent because the connection was down. onEvent resends them after
	 * xmppSuccessful; an entry is removed when its echo arrives or when a send attempt throws.
	 */
	private List<SendFailMessage> sendFailMessagesList = new ArrayList<>();

	private Service mService;

	/**
	 * Accumulates history messages between the first MAM result stanza and the fin stanza.
	 * getImMessage adds to it only when isAttribute is true.
	 */
	List<StudyMessage> list = new ArrayList<StudyMessage>();
	/**
	 * True while a history batch is open, meaning a result has been seen and its fin has not yet
	 * arrived.
	 */
	private boolean HISTORY_MSG_REVICE = false;

	/**
	 * ping失败后断开并重新登录
	 */
	private PingFailedListener pingFailedListener = new PingFailedListener()
	{
		// Disconnects before calling xLogin so that xConnect, which only connects when not
		// connected, performs a full new connect. There is no re-login when the stored user
		// differs from userName.
		public void pingFailed()
		{
			disconnect();
			String spUser = PreferencesUtils.getSharePreStr(mService, "account_username");
			if (userName.equals(spUser))
			{
				passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
				XmppDebugUtil.write2File("manager.pingFailedListener--start--" + userName);
				xLogin();
			}
		}
	};

	// 系统底层自动连接断开所走的方法
	private ConnectionListener connectionListener = new ConnectionListener()
	{
		/** 已经成功连接上到服务器 */
		public void connected(XMPPConnection connection)
		{

		}

		/** 是否已经认证通过 */
		public void authenticated(XMPPConnection connection, boolean resumed)
		{
		}

		/** 连接断开 */
		public void connectionClosed()
		{
			// A normal close clears the init flag and reports it. Unlike the error paths, no
			// re-login is started here.
			StudyApplication.mInitSuccessful = false;
			disconnect();
			EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.connectionClosed));
			XmppDebugUtil.write2File("manager.connectionClosed----" + userName);
		}

		/** 连接异常断开 */
		public void connectionClosedOnError(Exception e)
		{
			// 账号在其他地方登录
			if (e instanceof XMPPException.StreamErrorException
					&& ((XMPPException.StreamErrorException) e).getStreamError().getCondition() == StreamError.Condition.conflict
					&& !StudyApplication.mIsChangingAccount)
			{
				// Another session has taken this account (stream conflict). Only the conflict
				// event is posted: no disconnect, no re-login. During an account switch a conflict
				// goes to the else branch instead.
				StudyApplication.mInitSuccessful = false;
				EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.conflict));
			}
			else
			{
				// Every other error, and a conflict during an account switch: close, re-login if
				// the stored user still matches, then always post connectionClosedOnError.
				StudyApplication.mInitSuccessful = false;
				disconnect();
				XmppDebugUtil.write2File("manager.connectionClosedOnError----" + userName);
				String spUser = PreferencesUtils.getSharePreStr(mService, "account_username");
				if (userName.equals(spUser))
				{
					passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
					XmppDebugUtil.write2File("manager.connectionClosedOnError--start--" + userName);
					xLogin();
				}
				EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.connectionClosedOnError));
			}
		}

		/** 即将重新连接 */
		public void reconnectingIn(int seconds)
		{
			// Announces availability with priority 50 before the reconnect attempt; a
			// NotConnectedException is only printed, since the connection may not be up yet.
			Presence presence = new Presence(Presence.Type.available);
			presence.setPriority(50);
			try
			{
				sendPacket(presence);
			}
			catch (SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.reconnectingIn));
		}

		/** 重新连接失败 */
		public void reconnectionFailed(Exception e)
		{
			// Always clears the flag and disconnects. The re-login and the failure event happen
			// only when no account switch is running.
			StudyApplication.mInitSuccessful = false;
			disconnect();
			if (!StudyApplication.mIsChangingAccount)
			{
				XmppDebugUtil.write2File("manager.reconnectionFailed----" + userName);
				String spUser = PreferencesUtils.getSharePreStr(mService, "account_username");
				if (userName.equals(spUser))
				{
					passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
					xLogin();
					XmppDebugUtil.write2File("manager.reconnectionFailed--start--" + userName);
				}
				EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.reconnectionFailed));
			}
		}

		/** 重新连接成功 */
		public void reconnectionSuccessful()
		{
			// Presence is sent again after a successful reconnect so the server sees this resource
			// as available with priority 50.
			Presence presence = new Presence(Presence.Type.available);
			presence.setPriority(50);
			try
			{
				sendPacket(presence);
			}
			catch (SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			XmppDebugUtil.write2File("manager.reconnectionSuccessful----" + userName);
			EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.reconnectionSuccessful));
		}
	};

	/**
	 * Synchronized so that two callers cannot connect at the same time. Returns true when already
	 * connected without touching listeners. On any exception it removes the listener, posts a
	 * failure event (IChangeAccountEvent during an account switch, LoginEvent otherwise),
	 * schedules a delayed retry through dealLoginFail, and returns false.
	 */
	public synchronized boolean xConnect()
	{

		boolean result = true;
		try
		{
			if (!isConnected())
			{
				connect();
				addConnectionListener(connectionListener);
				// setEnabledPerDefault affects ReconnectionManagers created later;
				// enableAutomaticReconnection turns it on for this connection.
				ReconnectionManager.setEnabledPerDefault(true);
				ReconnectionManager.getInstanceFor(this).enableAutomaticReconnection();
			}
		}
		catch (Exception e)
		{
			// The listener is already registered when the failure came after connect returned, so
			// it is removed in every failure case.
			removeConnectionListener(connectionListener);
			if (StudyApplication.mIsChangingAccount)
			{
				EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.fail));
			}
			else
			{
				EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.loginFail));
			}
			dealLoginFail();
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * Waits 5 seconds on a one-shot thread and reloads the stored password. If the stored user
	 * still equals userName and the password is non-empty, it posts a start_login LoginEvent
	 * carrying the credentials instead of calling xLogin directly.
	 */
	private void dealLoginFail()
	{
		ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
		executorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1000 * 5);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				String spUser = PreferencesUtils.getSharePreStr(mService, "account_username");
				passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
				if (spUser.equals(userName) && !TextUtils.isEmpty(passWord))
				{
					XmppDebugUtil.write2File("manager.dealLoginFail--start--" + userName);
					EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.start_login, userName, passWord));
				}
			}
		});
		// shutdown does not cancel the queued task; it only lets the pool's single thread end once
		// that task finishes.
		executorService.shutdown();
	}

	/**
	 * super(config) must run first. initConfiguration then applies stream management and receipt
	 * settings before any connect, and the EventBus registration lets onEvent receive LoginEvents
	 * until unLogin unregisters.
	 */
	public ConnectManager(final XMPPTCPConnectionConfiguration config, Service service)
	{
		super(config);
		this.mService = service;
		initConfiguration();
		EventBus.getDefault().register(this);
	}

	/**
	 * On xmppSuccessful, resends every queued message not already marked IS_SENDING, so a second
	 * success event does not send an entry twice. If the resend finds the connection still down,
	 * sendMessage resets IS_SENDING so the next success tries again.
	 */
	public void onEvent(LoginEvent event)
	{
		if (event.getStatus() == LoginEvent.eConnect.xmppSuccessful)
		{
			for (int i = 0; i < sendFailMessagesList.size(); i++)
			{
				SendFailMessage temp = sendFailMessagesList.get(i);
				if (!temp.IS_SENDING)
				{
					temp.IS_SENDING = true;
					sendMessage(temp.studyMessage, temp.toJid, temp.msg);
				}
			}
		}
	}

	/**
	 * Creates the instance with double-checked locking. When the current XMPP_HOST or the
	 * requested username differs from the last ones, the old instance is logged out and replaced.
	 * Example: getInstance(s, "a", p) creates an instance, a later call with "b" on the same host
	 * replaces it, and a call with "a" on an unchanged host returns the existing one.
	 */
	public static ConnectManager getInstance(Service service, String username, String pass)
	{
		if (instance == null)
		{
			synchronized (ConnectManager.class)
			{
				if (instance == null)
				{
					instance = new ConnectManager(initConnectionConfiguration(username, pass), service);
				}
				else
				{
					// Another thread created the instance between the unlocked check and the lock,
					// so only a host or user change replaces it here.
					if (!lastXmppHost.equals(StudyApplication.XMPP_HOST) || !userName.equals(username))
					{
						// unLogin unregisters from EventBus, starts the disconnect and sets
						// instance to null itself before the replacement is built.
						instance.unLogin();
						instance = null;
						instance = new ConnectManager(initConnectionConfiguration(username, pass), service);
					}
				}
			}
		}
		else
		{
			if (!lastXmppHost.equals(StudyApplication.XMPP_HOST) || !userName.equals(username))
			{
				synchronized (ConnectManager.class)
				{
					instance.unLogin();
					instance = null;
					instance = new ConnectManager(initConnectionConfiguration(username, pass), service);
				}
			}
		}
		// Overwrites the values that getSpUser and getSpPwd loaded from preferences while the
		// configuration was built, so the arguments win for later comparisons.
		userName = username;
		passWord = pass;
		return instance;
	}

	/**
	 * Reads the stored password through the application context and, as a side effect, stores it
	 * in the static passWord. It needs no Service, so it works from the static configuration
	 * builder.
	 */
	private static String getSpPwd()
	{
		passWord = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "account_password");
		return passWord;
	}

	/**
	 * Same as getSpPwd for the user name, overwriting the static userName.
	 */
	private static String getSpUser()
	{
		userName = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "account_username");
		return userName;
	}

	/**
	 * Turns stream management on for this connection and as the default for later ones, sets the
	 * reply timeout to 30000 ms, and has DeliveryReceiptManager add receipt requests to outgoing
	 * messages; incoming receipts are skipped in the chat listener.
	 */
	public void initConfiguration()
	{
		setUseStreamManagement(true);
		setUseStreamManagementDefault(true);
		setUseStreamManagement(true);
		setPacketReplyTimeout(30000);
		DeliveryReceiptManager.getInstanceFor(ConnectManager.this).autoAddDeliveryReceiptRequests();
	}

	/**
	 * Builds the configuration from StudyApplication.XMPP_HOST, which serves as both service name
	 * and host, with resource "xmpp". Credentials come from shared preferences through getSpUser
	 * and getSpPwd.
	 */
	private static XMPPTCPConnectionConfiguration initConnectionConfiguration(String userName, String psd)
	{
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		builder.setServiceName(StudyApplication.XMPP_HOST);// 设置服务器名称
		builder.setHost(StudyApplication.XMPP_HOST);// 设置服务地址
		// Recorded here so that getInstance can compare a later XMPP_HOST against the host this
		// configuration used.
		lastXmppHost = StudyApplication.XMPP_HOST;
		builder.setUsernameAndPassword(getSpUser(), getSpPwd());
		builder.setResource("xmpp");// 设置登陆的用户的resource
		builder.setPort(StudyApplication.PORT);// 设置通讯端口
		builder.setCompressionEnabled(true);// 设置开启压缩，可以节省流量
		builder.setDebuggerEnabled(false);// 关闭调试
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);// 设置不进行
														// 验证安全模式
		builder.allowEmptyOrNullUsernames();

		return builder.build();
	}

	/**
	 *
	 * 处理登录发送的登录IQ消息
	 */
	private void dealLoginIQ(IQ.IQChildElementXmlStringBuilder buf, String action)
	{
		// Smack leaves the child element's start tag open, so rightAngleBracket must come first.
		// Then token, device and action children are appended. Example: userName "u1" and phone id
		// "abc" give <token>u1_abc</token>.
		buf.rightAngleBracket();
		buf.append("<token>");
		buf.append(userName + "_" + Tools.getPhoneId(mService));
		buf.append("</token>");
		buf.append("<device>");
		buf.append("android");
		buf.append("</device>");
		buf.append("<action>");
		buf.append(action);
		buf.append("</action>");
	}

	/**
	 *
	 * 发送登录IQ消息
	 */
	private void sendLoginIQ(final String action)
	{
		/* 把设备号发送到服务器端 */
		IQ iq = new IQ("register", "https://apple.com/push")
		{

			// Called when the IQ is serialised; all child content comes from dealLoginIQ with the
			// captured action.
			@Override
			protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
			{
				dealLoginIQ(xml, action);
				return xml;
			}
		};

		try
		{
			iq.setTo(StudyApplication.XMPP_HOST);
			iq.setType(IQ.Type.get);
			// A random UUID with its hyphens removed, giving a 32-character hex stanza id.
			iq.setStanzaId(UUID.randomUUID().toString().replace("-", ""));
			iq.setFrom(userName + "@" + StudyApplication.XMPP_HOST);
			sendStanza(iq);
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * One shared Runnable reused by xLogin for every attempt. It connects and authenticates only
	 * when needed, attaches listeners after a fresh login, and reports success or failure on
	 * EventBus. A failure queues another xLogin while the stored user still matches, so attempts
	 * repeat one after another on the single-thread executor.
	 */
	private class LoginProcess implements Runnable
	{

		public LoginProcess()
		{

		}

		@Override
		public void run()
		{
			try
			{
				boolean loginStatus = xConnect();
				if (loginStatus)
				{
					// Login runs only on an unauthenticated connection; an already authenticated
					// one goes straight to posting success again.
					if (!isAuthenticated())
					{
						login(getSpUser(), getSpPwd(), "xmpp");
						XmppDebugUtil.write2File("manager.notauth----" + userName);
						StudyApplication.mInitSuccessful = true;
						// Listeners are attached only after a successful login, so message
						// handling starts with an authenticated session.
						addChatLister();
						ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
						executorService.execute(new Runnable()
						{
							@Override
							public void run()
							{
							}
						});
						executorService.shutdown();
					}
					XmppDebugUtil.write2File("manager.sucess----" + userName);
					// During an account switch success is reported as IChangeAccountEvent, so
					// onEvent, which reacts only to LoginEvent xmppSuccessful, does not resend
					// queued messages then.
					if (StudyApplication.mIsChangingAccount)
						EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.xmppsuccess));
					else EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.xmppSuccessful));
				}
			}
			catch (Exception e)
			{
				if (StudyApplication.mIsChangingAccount)
					EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.fail));
				else
				{
					EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.loginFail));
				}
				e.printStackTrace();
				// Re-login after an exception happens only while the stored account still equals
				// userName; the password is refreshed first.
				if (userName.equals(PreferencesUtils.getSharePreStr(mService, "account_username")))
				{
					passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
					XmppDebugUtil.write2File("manager.LoginProcessException--start--" + userName);
					xLogin();
				}
			}
		}

	}

	/**
	 * 执行登录任务的线程
	 */
	private ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(1);

	/**
	 * Without network it only posts a failure event and makes no attempt. Otherwise it queues the
	 * shared LoginProcess; repeated calls queue repeated runs, which execute one after another.
	 */
	public void xLogin()
	{
		if (!com.campus.conmon.Utils.isNetworkConnected(mService))
		{
			if (StudyApplication.mIsChangingAccount)
			{
				EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.fail));
			}
			else
				EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.not_availability_net));
		}
		else
		{
			if (loginProcess == null)
			{
				loginProcess = new LoginProcess();
			}
			mExecutorService.execute(loginProcess);
		}
	}

	/**
	 * 拦截消息
	 */
	public synchronized void addChatLister()
	{
		// Registers ping failure handling, an outgoing chat-message listener, the incoming chat
		// listener and an IQ listener. It runs after each fresh login in LoginProcess.
		PingManager.getInstanceFor(this).registerPingFailedListener(pingFailedListener);
		PingManager.getInstanceFor(this).setPingInterval(PingInterval);
		StanzaTypeFilter messageTypeFilter = new StanzaTypeFilter(Message.class);
		AndFilter messageFilter = new AndFilter(messageTypeFilter);

		StanzaListener packetListener = new StanzaListener()
		{

			@Override
			public void processPacket(Stanza stanza)
			{
				try
				{
					// Registers a stream-management acknowledgement callback for each outgoing
					// stanza id; this throws StreamManagementNotEnabledException when the stream
					// has no stream management, and that is only printed.
					addStanzaIdAcknowledgedListener(stanza.getStanzaId(), new StanzaListener()
					{
						@Override
						public void processPacket(Stanza acknowledged)
						{

						}
					});
				}
				catch (StreamManagementException.StreamManagementNotEnabledException e)
				{
					e.printStackTrace();
				}
			}

		};

		// Only outgoing messages of type chat reach the listener above.
		addPacketSendingListener(packetListener, MessageTypeFilter.CHAT);

		/* 监听聊天内容 */
		ChatManager.getInstanceFor(this).addChatListener(chatManagerListener);

		AndFilter iqFilter = new AndFilter(new StanzaTypeFilter(IQ.class));
		PacketListener iqListener = new PacketListener()
		{

			@Override
			public void processPacket(Stanza packet)
			{

			}
		};

		addPacketListener(iqListener, iqFilter);
	}

	/**
	 * Unregisters from EventBus first so no further LoginEvent triggers resends, then disconnects
	 * on a one-shot thread and removes the connection listener. Both branches remove the listener;
	 * only the account-switch branch posts xmpp_login_out. Errors while detaching ping or
	 * reconnection are ignored, and instance is always cleared so the next getInstance builds a
	 * new connection.
	 */
	public void unLogin()
	{
		EventBus.getDefault().unregister(this);
		ChatManager.getInstanceFor(this).removeChatListener(chatManagerListener);
		XmppDebugUtil.write2File("manager.unLogin----");
		ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
		executorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				disconnect();
			}
		});
		executorService.shutdown();
		if (StudyApplication.mIsChangingAccount)
		{
			EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.xmpp_login_out));
			removeConnectionListener(connectionListener);
		}
		else removeConnectionListener(connectionListener);
		try
		{
			PingManager.getInstanceFor(this).unregisterPingFailedListener(pingFailedListener);
			ReconnectionManager.getInstanceFor(this).disableAutomaticReconnection();
		}
		catch (Exception e)
		{
		}
		instance = null;
	}

	/**
	 * A queued send: the message, the bare user part of the recipient (sendMessage appends "@" and
	 * the host), and the body text. IS_SENDING is true while onEvent has handed the entry to
	 * sendMessage.
	 */
	public class SendFailMessage
	{
		StudyMessage studyMessage;
		String toJid;
		String msg;
		boolean IS_SENDING = false;
	}

	/**
	 * Linear scan of messages awaiting their echo; returns null when no id matches.
	 */
	public StudyMessage findMsgById(String id)
	{
		Iterator<StudyMessage> it = messageIdSet.iterator();
		while (it.hasNext())
		{
			StudyMessage message = it.next();
			if (message.getId().equals(id))
			{
				return message;
			}
		}
		return null;
	}

	/**
	 * Linear scan of the resend queue by the wrapped message's id; returns null when none matches.
	 */
	public SendFailMessage findFailMsgById(String id)
	{
		for (int i = 0; i < sendFailMessagesList.size(); i++)
		{
			SendFailMessage message = sendFailMessagesList.get(i);
			if (message.studyMessage.getId().equals(id))
			{
				return message;
			}
		}
		return null;
	}

	/* 监听收到的聊天消息 */

	private ChatManagerListener chatManagerListener = new ChatManagerListener()
	{

		// Attaches the message listener to every chat, whether created locally or by an incoming
		// message. The "stamp" value of the "study" extension (empty namespace) supplies the
		// server time.
		@Override
		public void chatCreated(final Chat chat, boolean createdLocally)
		{
			chat.addMessageListener(new ChatMessageListener()
			{
				public void processMessage(Chat chat, Message message)
				{
					DefaultExtensionElement extension = (DefaultExtensionElement) message.getExtension("study",
							"");
					String time = extension.getValue("stamp");
					String stanzaId = message.getStanzaId();
					// A matching id means this is the echo of a message sent here, so it confirms
					// delivery instead of creating a new message.
					StudyMessage msgTemp = findMsgById(stanzaId);// 验证是否为自己的消息返回
					SendFailMessage sendFailMessage = findFailMsgById(stanzaId);
					// Any message carrying a queued id clears that queue entry, so it will not be
					// resent after the next login.
					if (sendFailMessage != null)
						sendFailMessagesList.remove(sendFailMessage);
					if (msgTemp != null)
					{
						messageIdSet.remove(msgTemp);
						try
						{
							// The server stamp replaces the local send time; a parse failure
							// leaves the old date.
							msgTemp.setDate(dataTodata(time));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						DBManager.Instance(mService).getNotifyMessageDb().updateOneNotifyMessage(msgTemp);
						EventBus.getDefault().post(new IChatEvent(msgTemp, IChatEvent.eMsgType.on_send_succeful));
					}
					else
					{
						// Anything else becomes a new StudyMessage whose id is the stanza id,
						// classified by searching the raw XML text.
						StudyMessage studyMessage = new StudyMessage();
						studyMessage.setId(stanzaId);
						String itemString = message.toString();
						// A MAM history result: the first one after a fin clears list and opens
						// the batch. analysisXml parses with isAttribute true, so the message is
						// added to list.
						if (itemString.contains("<result xmlns='urn:xmpp:mam:0'>"))
						{
							if (!HISTORY_MSG_REVICE)
							{
								list.clear();
								HISTORY_MSG_REVICE = true;
							}
							analysisXml(studyMessage, message.toString());
						}
						else if (itemString.contains("<fin xmlns='urn:xmpp:mam:0'>"))
						{
							// The fin closes the batch. If no result came since the last fin, list
							// is cleared so stale entries are not inserted twice. The list is
							// posted even when empty; for example, a lone fin posts an empty list
							// and writes nothing to the database.
							if (!HISTORY_MSG_REVICE)
								list.clear();
							HISTORY_MSG_REVICE = false;
							if (list.size() > 0)
								DBManager.Instance(mService).getNotifyMessageDb().insertListNotifyMessage(list);
							EventBus.getDefault().post(
									new IChatEvent(list, IChatEvent.eMsgType.on_histroy_msg));
						}
						else if (itemString.contains("<received xmlns='urn:xmpp:receipts'"))
						{
							// Delivery receipts produce no message.
							return;
						}
						else
						{
							Utils.getShortJid(chat.getParticipant());
							try
							{
								studyMessage.setDate(dataTodata(time));

							}
							catch (Exception e)
							{

							}
							// The stanza's to (this account) goes into fromJID and its sender into
							// toJid; getImMessage then overwrites these from the JSON body for
							// most totype values.
							studyMessage.setFromJID(message.getTo());
							studyMessage.setToJid(message.getFrom());
							String body = message.getBody();
							// Live messages get showType 0 and history gets 1; the parserYA
							// methods post their events only when showType is not 1, so history
							// replays do not trigger them again.
							studyMessage.setShowType(0);
							doDealMsg(studyMessage, body);
						}
					}
				}
			});

		}
	};

	/**
	 * The key must be the full "user@host" jid, as stored by sendMessage.
	 */
	public void removeChat(String s)
	{
		if (mChats.containsKey(s))
		{
			mChats.remove(s);
		}
	}

	/**
	 * When connected and authenticated, sends on a one-shot thread; otherwise queues the message
	 * and forces a reconnect. toJid must be the bare user part because "@" and the host are
	 * appended. The stanza id is set to the message id so the echo can be matched by findMsgById.
	 */
	public void sendMessage(final StudyMessage studyMessage, final String toJid, final String msg)
	{
		if (isConnected() && isAuthenticated())
		{
			ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
			executorService.execute(new Runnable()
			{
				@Override
				public void run()
				{
					String chatJid = toJid + "@" + StudyApplication.XMPP_HOST;
					if (!mChats.containsKey(chatJid))
					{
						ChatManager cm = ChatManager.getInstanceFor(ConnectManager.this);
						Chat chat = cm.createChat(chatJid);
						mChats.put(chatJid, chat);
					}
					Message message = new Message();
					message.setTo(chatJid);
					message.setBody(msg);
					message.setSubject(studyMessage.getFromName() + ":"
							+ com.mx.garrano.utils.Utils.getSummary(mService, studyMessage));
					message.setStanzaId(studyMessage.getId());
					try
					{
						// Registered before sending so that an echo arriving quickly is already
						// recognised as this message.
						messageIdSet.add(studyMessage);
						mChats.get(chatJid).sendMessage(message);
						// Status 1 is set after Smack accepts the message and status 2 on failure;
						// both are saved and posted.
						studyMessage.setStatus(1);
						DBManager.Instance(mService).getNotifyMessageDb().updateOneNotifyMessage(studyMessage);
						EventBus.getDefault().post(new IChatEvent(studyMessage, IChatEvent.eMsgType.on_send_succeful));
						// Messages of type 200 also report the outcome as a roster event.
						if(studyMessage.getMessageType() == 200)
							EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.addsendsuccess));
					}
					catch (SmackException.NotConnectedException e)
					{
						if(studyMessage.getMessageType() == 200)
							EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.addsendfail));
						// After a failed attempt the message is no longer queued for resend; it
						// stays stored with status 2.
						SendFailMessage sendFailMessage = findFailMsgById(studyMessage.getId());
						if (sendFailMessage != null)
							sendFailMessagesList.remove(sendFailMessage);
						studyMessage.setStatus(2);
						EventBus.getDefault().post(new IChatEvent(studyMessage, IChatEvent.eMsgType.on_send_fail));
						DBManager.Instance(mService).getNotifyMessageDb().updateOneNotifyMessage(studyMessage);
						e.printStackTrace();

					}
					catch (Exception e)
					{
						if(studyMessage.getMessageType() == 200)
							EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.addsendfail));
						SendFailMessage sendFailMessage = findFailMsgById(studyMessage.getId());
						if (sendFailMessage != null)
							sendFailMessagesList.remove(sendFailMessage);
						studyMessage.setStatus(2);
						EventBus.getDefault().post(new IChatEvent(studyMessage, IChatEvent.eMsgType.on_send_fail));
						DBManager.Instance(mService).getNotifyMessageDb().updateOneNotifyMessage(studyMessage);
						e.printStackTrace();
					}
				}
			});
			executorService.shutdown();
		}
		else
		{
			// Each id is queued once; if it is already queued, IS_SENDING is reset so the next
			// xmppSuccessful picks it up again.
			SendFailMessage sendFailMessage = new SendFailMessage();
			sendFailMessage.studyMessage = studyMessage;
			sendFailMessage.toJid = toJid;
			sendFailMessage.msg = msg;
			SendFailMessage failMessage = findFailMsgById(studyMessage.getId());
			if (failMessage == null)
				sendFailMessagesList.add(sendFailMessage);
			else
				failMessage.IS_SENDING = false;
			// Disconnecting first makes xConnect in LoginProcess perform a full connect, because
			// it skips connecting when isConnected is true.
			disconnect();
			userName = PreferencesUtils.getSharePreStr(mService, "account_username");
			passWord = PreferencesUtils.getSharePreStr(mService, "account_password");
			XmppDebugUtil.write2File("manager.sendMessage--start--" + userName);
			xLogin();
		}
	}

	/**
	 * Pull-parses the stanza's XML string. tag holds the last start tag, so each TEXT event is
	 * read as the content of that element. The message element's to and from are stored swapped
	 * into fromJID and toJid. Parse and encoding errors are printed, and the fields set so far are
	 * kept.
	 */
	private void analysisXml(StudyMessage studyMessage, String retVal)
	{
		KXmlParser parser;
		parser = new KXmlParser();
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(retVal.getBytes("UTF-8"));
			// 解析数据时的字符编码方式，这里采用的是utf-8
			parser.setInput(new InputStreamReader(bis, "UTF-8"));
			// 获取第一步
			int eventType = parser.getEventType();
			String tag = "";
			while (true)
			{
				if (eventType == XmlPullParser.END_DOCUMENT)
				{
					break;
				}
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						// 获取数据中的元素
						tag = parser.getName();
						if ("message".equals(tag))
						{
							// 获取数据中的属性和值
							String toValue = parser.getAttributeValue(null, "to");
							String fromValue = parser.getAttributeValue(null, "from");
							studyMessage.setToJid(fromValue);
							studyMessage.setFromJID(toValue);
						}
						break;
					case XmlPullParser.TEXT:
						if ("body".equals(tag))
						{
							// 获取数据中的元素的内容在这里是body中的内容
							String body = parser.getText();
							try
							{
								String decryptBody = Utils.decrypt(body);
								JSONObject jo = new JSONObject(decryptBody);
								JSONObject jsonData = jo.getJSONObject("data");
								String type = PreferencesUtils.isNull(jsonData, "messageType");
								// History bodies whose decrypted messageType is 100–103, 200–202,
								// 300 or 301 return before getImMessage, so they never enter the
								// history list. If decryption or JSON parsing fails, processing
								// falls through to getImMessage anyway.
								if ("100".equals(type) || "101".equals(type) || "102".equals(type)
										|| "103".equals(type))
								{
									return;
								}
								else if ("200".equals(type) || "201".equals(type) || "202".equals(type))
								{
									return;
								}
								else if ("300".equals(type))
								{
									return;
								}
								else if ("301".equals(type))
								{
									return;
								}
							}
							catch (Exception e)
							{
							}
							// showType 1 marks this as history before getImMessage runs with
							// isAttribute true.
							studyMessage.setShowType(1);
							getImMessage(studyMessage, body, true);
						}
						else if ("msg_to".equals(tag) || "msg_from".equals(tag))
						{

						}
						else if ("history".equals(tag))
						{
							try
							{
								// The history element's text replaces the date; failures are
								// ignored.
								studyMessage.setDate(dataTodata(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if ("msg_id".equals(tag))
						{
							// msg_id overrides the stanza id set by the caller.
							studyMessage.setId(parser.getText());
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Turns 'T' into a space and drops 'Z' so the text fits yyyy-MM-dd HH:mm:ss. parse reads from
	 * the start and ignores trailing fractional seconds. The time is read in the device's default
	 * zone. On a ParseException the result is the current time; a null input throws, and the
	 * callers catch that.
	 */
	private long dataTodata(String dateString)
	{
		dateString = dateString.replace("T", " ");
		dateString = dateString.replace("Z", "");
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			date = format.parse(dateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date.getTime();
	}

	// 处理连接之后的消息，监听消息类型。根据type不同处理不同。
	public void doDealMsg(StudyMessage studyMessage, String body)
	{
		// getImMessage with isAttribute false fills the fields; the messageType it sets then
		// chooses between event-only handling, storing with sound, or dropping.
		getImMessage(studyMessage, body, false);
		// Skipped only when the message comes from the stored account and needIgnorePlanMsg is
		// true; if either condition fails, it is handled.
		if (!studyMessage.getFromJID().equals(PreferencesUtils.getSharePreStr(mService, "account_username")) || !studyMessage.needIgnorePlanMsg())
		{
			try
			{
				// Type 500 only posts an IBroadTaskEvent with the text content; it is not stored
				// and deleteData is not called.
				if (studyMessage.getMessageType() == 500)
				{
					EventBus.getDefault().post(new IBroadTaskEvent(IBroadTaskEvent.Status.updatesoontaskfrommsg, studyMessage.getTextContent()));
					return;
				}
				else if (studyMessage.getMessageType() == 601)
				{
					// Type 601: the text is URL-decoded, passed through Tool.julongXMPPDecoding
					// and parsed as JSON; its "id" is posted with status "2" and nothing is
					// stored.
					body = studyMessage.getTextContent();
					JSONObject object = new JSONObject(Tool.julongXMPPDecoding(URLDecoder.decode(body)));
					String id = object.getString("id");
					EventBus.getDefault().post(new LiveStatusEvent(id, "2"));
					return;
				}
				if (studyMessage.getMessageType() == 300 || studyMessage.getMessageType() == 301)
				{
					// Types 300 and 301 older than one hour (3,600,000 ms) are dropped. Example: a
					// date two hours back gives an offset of 7,200,000, so the message is
					// discarded; one 30 minutes old (1,800,000) is stored and plays the alarm
					// settings.
					long offset = System.currentTimeMillis() - studyMessage.getDate();
					if (offset > 60 * 60 * 1000) // 一个小时过后的消息
					{
						return;
					}
					else
					{
						DBManager.Instance(mService).getNotifyMessageDb().insertOneNotifyMessage(studyMessage);
						EventBus.getDefault().post(new IChatEvent(studyMessage, IChatEvent.eMsgType.on_receive_earlywarning));
						playSoundAndVibrate(0);
					}
				}
				else if (studyMessage.getMessageType() == 100 || studyMessage.getMessageType() == 101)
				{
					// Types 100 and 101 were already handled by getImMessage, which deleted the
					// cluster, so they are not stored.
					return;
				}
				else if (isNeedIgnore(studyMessage))
				{
					// 安全演练
					return;
				}
				else
				{
					// Saved before the event and sound, so listeners can read it from the
					// database.
					DBManager.Instance(mService).getNotifyMessageDb().insertOneNotifyMessage(studyMessage);
					if (studyMessage.getMessageType() == 400)
					{
						// A type 400 message whose fromJID equals the stored USER_CODE waits 500
						// ms on the listener thread before its event is posted.
						if (studyMessage.getFromJID().equals(PreferencesUtils.getSharePreStr(mService, "USER_CODE")))
						{
							try
							{
								// 自己发起的演练开始消息稍作延迟
								Thread.sleep(500);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					EventBus.getDefault().post(new IChatEvent(studyMessage, IChatEvent.eMsgType.on_receive));
					playSoundAndVibrate(1);
				}
				// Runs only for messages that reach storage; every early return above skips it.
				deleteData(studyMessage);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when message_append_data parses and its module_data has messageIgnore
	 * equal to "ignore". In that case it also posts a quality-change live event built from
	 * module_data, with bitRateType defaulting to 0. Empty data or any JSON error returns false.
	 */
	private boolean isNeedIgnore(StudyMessage studyMessage)
	{
		if (studyMessage == null || TextUtils.isEmpty(studyMessage.getMessage_append_data()))
		{
			return false;
		}
		try
		{
			JSONObject object = new JSONObject(studyMessage.getMessage_append_data());
			JSONObject moduleObject = object.getJSONObject("module_data");
			String ignore = PreferencesUtils.isNull(moduleObject, "messageIgnore");
			if ("ignore".equals(ignore))
			{
				SafeTrainLiveData safeTrainLiveData = new SafeTrainLiveData();
				safeTrainLiveData.setChannelID(PreferencesUtils.isNull(moduleObject, "channelid"));
				safeTrainLiveData.setYaCode(PreferencesUtils.isNull(moduleObject, "yaCode"));
				safeTrainLiveData.setYaExeCode(PreferencesUtils.isNull(moduleObject, "yaExeCode"));
				safeTrainLiveData.setBitRateType(StringUtils.convert2Int(PreferencesUtils.isNull(moduleObject, "bitRateType"), 0));
				EventBus.getDefault().post(new ISafeTrainLiveEvent(safeTrainLiveData, ISafeTrainLiveEvent.mStatus.changequality));
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decrypts the body, reads the "data" object, and maps sender and receiver fields onto msgTemp
	 * according to totype and messageType. Everything runs inside one try, so an exception such as
	 * a non-numeric type leaves msgTemp partly filled and is only printed.
	 */
	private void getImMessage(StudyMessage msgTemp, String msg, boolean isAttribute)
	{
		JSONObject json;
		try
		{
			String decryptMsg = Utils.decrypt(msg);
			json = new JSONObject(decryptMsg);
			JSONObject json_data = json.getJSONObject("data");
			String type = PreferencesUtils.isNull(json_data, "messageType");
			// Types 9 and 10 are treated as 8 from here on, in the branching below and in the
			// stored messageType; for example, "10" is saved as 8.
			if ("9".equals(type) || "10".equals(type))
			{
				type = "8";
			}

			String toJid = PreferencesUtils.isNull(json_data, "toJID");
			String toName = PreferencesUtils.isNull(json_data, "toName");
			String toImageURL = PreferencesUtils.isNull(json_data, "toImageURL");
			String fromJID = PreferencesUtils.isNull(json_data, "fromJID");
			String fromImageURL = PreferencesUtils.isNull(json_data, "fromImageURL");
			String fromName = PreferencesUtils.isNull(json_data, "fromName");
			String meaasgeTitle = PreferencesUtils.isNull(json_data, "meaasgeTitle");
			String textContent = PreferencesUtils.isNull(json_data, "textContent");
			String imgContent = PreferencesUtils.isNull(json_data, "imgContent");
			String audioContent = PreferencesUtils.isNull(json_data, "audioContent");
			String audioLong = PreferencesUtils.isNull(json_data, "audioLong");
			String notifyUrl = PreferencesUtils.isNull(json_data, "notifyUrl");
			String level = PreferencesUtils.isNull(json_data, "level");
			String totype = PreferencesUtils.isNull(json_data, "totype");
			int statisticSumCount = PreferencesUtils.isInt(json_data, "statisticSumCount");
			int statisticMark = PreferencesUtils.isInt(json_data, "statisticMark");
			String notifyClassify = PreferencesUtils.isNull(json_data, "notifyClassify");
			String senderJID = PreferencesUtils.isNull(json_data, "senderJID");
			String senderName = PreferencesUtils.isNull(json_data, "senderName");
			String senderImageURL = PreferencesUtils.isNull(json_data, "senderImageURL");
			// Only senderJID is turned from null into ""; the other fields are passed on as isNull
			// returned them.
			senderJID = (senderJID == null) ? "" : senderJID;
			String note = PreferencesUtils.isNull(json_data, "note");
			String server_type = PreferencesUtils.isNull(json_data, "server_type");
			String message_append_data = PreferencesUtils.isNull(json_data, "message_append_data");
			msgTemp.setRealNote(note);
			msgTemp.setServer_type(server_type);
			msgTemp.setMessage_append_data(message_append_data);
			// The raw, still-encrypted body is kept alongside the decoded fields.
			msgTemp.setMessage_base64(msg);
			String messageid = PreferencesUtils.isNull(json_data, "messageid");
			int unconfirmedCount = PreferencesUtils.isInt(json_data, "unconfirmedCount");
			// Role 1 is the default; some branches set 0 when this account is the sender.
			msgTemp.setRole(1);
			// totype 1, and likewise 3, 5, 7, 8 and 9 below, file the message under fromJID and
			// keep the individual sender in the sender fields.
			if ("1".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("2".equals(totype))
			{
				// For totype 2 the mapping depends on the message type.
				if ("8".equals(type))
				{
					msgTemp.setToJid(senderJID);
					msgTemp.setToImageURL(senderImageURL);
					msgTemp.setToName(URLDecoder.decode(senderName));
					msgTemp.setFromJID(senderJID);
					msgTemp.setFromImageURL(senderImageURL);
					msgTemp.setFromName(URLDecoder.decode(senderName));
				}
				else if ("22".equals(type))
				{
					msgTemp.setToJid(fromJID);
					msgTemp.setToImageURL(fromImageURL);
					msgTemp.setToName(URLDecoder.decode(fromName));
					msgTemp.setFromJID(toJid);
					msgTemp.setFromImageURL(toImageURL);
					msgTemp.setFromName(URLDecoder.decode(toName));
				}
				else if ("200".equals(type))
				{
					// Type 200 goes to a fixed conversation id and name; the real requester is
					// kept in the sender fields and this account's side in the from fields.
					msgTemp.setToJid("xinpengyou");
					msgTemp.setToName("新朋友");
					msgTemp.setToImageURL(fromImageURL);
					msgTemp.setFromJID(toJid);
					msgTemp.setFromImageURL(toImageURL);
					msgTemp.setFromName(URLDecoder.decode(toName));

					msgTemp.setSenderJID(fromJID);
					msgTemp.setSenderImageUrl(fromImageURL);
					msgTemp.setSenderName(URLDecoder.decode(fromName));
				}
				else if ("301".equals(type))
				{
					msgTemp.setToJid(toJid);
					msgTemp.setToImageURL(toImageURL);
					msgTemp.setToName(URLDecoder.decode(toName));
					msgTemp.setFromJID(fromJID);
					msgTemp.setFromImageURL(fromImageURL);
					msgTemp.setFromName(URLDecoder.decode(fromName));
				}
				else
				{
					// Other totype 2 types: when this account sent the message, the role becomes 0
					// and the direction is kept; otherwise to and from are swapped so toJid is
					// always the other party. Example: fromJID "u2", toJid "u1", userName "u1"
					// gives toJid "u2" and fromJID "u1".
					if (fromJID.equals(userName))
					{
						msgTemp.setRole(0);
						msgTemp.setToJid(toJid);
						msgTemp.setToImageURL(toImageURL);
						msgTemp.setToName(URLDecoder.decode(toName));
						msgTemp.setFromJID(fromJID);
						msgTemp.setFromImageURL(fromImageURL);
						msgTemp.setFromName(URLDecoder.decode(fromName));
					}
					else
					{
						msgTemp.setToJid(fromJID);
						msgTemp.setToImageURL(fromImageURL);
						msgTemp.setToName(URLDecoder.decode(fromName));
						msgTemp.setFromJID(toJid);
						msgTemp.setFromImageURL(toImageURL);
						msgTemp.setFromName(URLDecoder.decode(toName));
					}
				}
			}
			else if ("3".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("4".equals(totype))
			{
				if (fromJID.startsWith("#"))
				{
					// A leading "#" is stripped, so "#g1" becomes "g1".
					msgTemp.setToJid(fromJID.substring(1, fromJID.length()));
				}
				else
				{
					msgTemp.setToJid(fromJID);
				}
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("5".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("6".equals(totype))
			{
				// totype 6 uses the shared cluster mapping in parserClusterFT.
				parserClusterFT(msgTemp, type, toJid, toName, toImageURL, fromJID, fromImageURL, fromName, senderJID,
						senderName, senderImageURL, totype);
			}
			else if ("7".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("8".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("9".equals(totype))
			{
				msgTemp.setToJid(fromJID);
				msgTemp.setToImageURL(fromImageURL);
				msgTemp.setToName(URLDecoder.decode(fromName));
				msgTemp.setSenderJID(senderJID);
				msgTemp.setSenderImageUrl(senderImageURL);
				msgTemp.setSenderName(URLDecoder.decode(senderName));
			}
			else if ("11".equals(totype))
			{
				// totype 11 returns before any later field is set when the ignore marker is
				// present. Otherwise the cluster mapping runs, then the text is decoded, and for
				// types 400–405 it is replaced by the parser's yadtContent while the whole decoded
				// JSON is kept as the note. A decoding failure keeps the original text.
				if (isNeedIgnore(msgTemp))
				{
					return;
				}
				parserClusterFT(msgTemp, type, toJid, toName, toImageURL, fromJID, fromImageURL, fromName, senderJID,
						senderName, senderImageURL, totype);
				try
				{
					String decodedContent = Tool.julongXMPPDecoding(URLDecoder.decode(textContent));
					JSONObject contentJson = new JSONObject(decodedContent);
					if ("400".equals(type))
					{
						textContent = parserYA400ToMsg(msgTemp, contentJson);
					}
					else if ("401".equals(type))
					{
						textContent = parserYA401ToMsg(msgTemp, contentJson);
					}
					else if ("402".equals(type))
					{
						textContent = parserYA402ToMsg(msgTemp, contentJson);
					}
					else if ("403".equals(type))
					{
						textContent = parserYA403ToMsg(msgTemp, contentJson);
					}
					else if ("404".equals(type))
					{
						textContent = parserYA404ToMsg(msgTemp, contentJson);
					}
					else if ("405".equals(type))
					{
						textContent = parserYA405ToMsg(msgTemp, contentJson);
					}
					msgTemp.setNote(decodedContent);

				}
				catch (Exception e)
				{

					e.printStackTrace();
				}
			}
			// An empty audio length becomes "0" before the numeric parse below.
			audioLong = (audioLong.length() == 0) ? "0" : audioLong;

			try
			{
				// accountType follows totype; a non-numeric totype leaves it unchanged.
				msgTemp.setAccountType(Integer.valueOf(totype));
			}
			catch (Exception e)
			{

			}
			// 当前正在聊天的对象发来的消息置为已读
			String chatFromJid = KernerHouse.instance().getChatFromJid();
			if (msgTemp.getFromJID().equals(chatFromJid))
			{
				msgTemp.setStatus(1);
			}

			msgTemp.setMessageTitle(URLDecoder.decode(meaasgeTitle));
			msgTemp.setImgContent(imgContent);
			// Decoded twice, so "a%252Fb" becomes "a%2Fb" and then "a/b".
			msgTemp.setAudioContent(URLDecoder.decode(URLDecoder.decode(audioContent)));
			// "null", "NULL", empty, or any non-numeric value gives an audio length of 0.
			if (audioLong == null || audioLong.length() == 0 || "null".equals(audioLong)
					|| "NULL".equals(audioLong))
			{
				msgTemp.setAudioLong(0);
			}
			else
			{
				try
				{
					msgTemp.setAudioLong(Integer.valueOf(audioLong));
				}
				catch (Exception e1)
				{
					msgTemp.setAudioLong(0);
				}
			}

			msgTemp.setNotifyUrl(notifyUrl);
			// An empty or non-numeric type throws here, and the outer catch then leaves every
			// field below unset.
			msgTemp.setMessageType(Integer.valueOf(type));
			// Type 3 gets notifyStatus 1 when it comes from history and 0 when live.
			if ("3".equals(type))
			{
				if (isAttribute)
				{
					msgTemp.setNotifyStatus(1);
				}
				else
				{
					msgTemp.setNotifyStatus(0);
				}
			}
			String appointJids = PreferencesUtils.isNull(json_data, "appointJids");
			msgTemp.setAppointJids(appointJids);
			// History messages with a non-empty appointJids and totype 6 or 11 also get
			// notifyStatus 1.
			boolean isOnLineAttendance = (!"".equals(appointJids) && isAttribute && ("6".equals(totype) || "11"
					.equals(totype)));
			if (isOnLineAttendance)
			{
				msgTemp.setNotifyStatus(1);
			}
			try
			{
				msgTemp.setTextContent(URLDecoder.decode(textContent));
			}
			catch (Exception e)
			{
				msgTemp.setTextContent(textContent);
			}
			// The final status is set here by comparing toJid with the current chat jid, replacing
			// the earlier fromJID check.
			if (msgTemp.getToJid().trim().equals(KernerHouse.instance().getChatFromJid()))
			{
				msgTemp.setStatus(1);
			}
			else
			{
				msgTemp.setStatus(0);
			}
			// An empty level defaults to 2.
			level = (level != null && level.length() > 0) ? level : "2";
			msgTemp.setLevel(Integer.valueOf(level));
			// May download images synchronously on this thread when on WIFI.
			getBitmap(msgTemp);

			msgTemp.setNotifyClassify(URLDecoder.decode(notifyClassify));
			msgTemp.setStatisticMark(statisticMark);
			msgTemp.setStatisticSumCount(statisticSumCount);
			msgTemp.setUrlMessageId(messageid);
			msgTemp.setUnconfirmedCount(unconfirmedCount);
			// Types 100 and 101 remove a cluster: its id is the text content and its name the
			// decoded title. The manager comes from senderName or senderJID for 100, and from
			// toName or toJid for 101. The cluster and its conversation are deleted and
			// IDelCluster is posted.
			if (msgTemp.getMessageType() == 101 || msgTemp.getMessageType() == 100)
			{
				msgTemp.getTextContent();
				StudyCluster studyCluster = new StudyCluster();
				studyCluster.setId(msgTemp.getTextContent());
				studyCluster.setName(URLDecoder.decode(meaasgeTitle));
				if (msgTemp.getMessageType() == 100)
				{
					if (senderName.length() > 0)
					{
						studyCluster.setManager(URLDecoder.decode(senderName));
					}
					else
					{
						studyCluster.setManager(senderJID);
					}
				}
				else
				{
					if (msgTemp.getToName() != null && msgTemp.getToName().length() > 0)
					{
						studyCluster.setManager(msgTemp.getToName());
					}
					else studyCluster.setManager(msgTemp.getToJid());
				}
				DBManager.Instance(mService).getClusterDb().deleteCluster(studyCluster);
				// 删除会话
				DBManager.Instance(mService).getNotifyMessageDb().deleteNotifyMessage(studyCluster.getId());
				IDelCluster delCluster = new IDelCluster(studyCluster, msgTemp.getMessageType());
				EventBus.getDefault().post(delCluster);
			}
			// In history mode every parsed message joins the batch that is inserted when fin
			// arrives.
			if (isAttribute && list != null)
			{
				list.add(msgTemp);
			}
			// Type 6 may pre-cache its video.
			if ("6".equals(type))
			{
				videoCache(msgTemp);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Caches the video only when the network type is WIFI and getNetworkState is true; no network
	 * type means no caching.
	 */
	public void videoCache(StudyMessage studyMessage)
	{
		if (NetworkControl.getNetType(mService) == null)
			return;
		if ("WIFI".equals(NetworkControl.getNetType(mService).getTypeName()) && NetworkControl.getNetworkState(mService))
		{
			DiskCacheUtils.asynCacheFile2Local(mService, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, studyMessage.getVideoContent(), null);
		}
	}

	/**
	 * Shared mapping for group-style totypes. Type 8 takes the conversation id from toJid when
	 * totype is 11 and from fromJID otherwise, and the role becomes 0 when senderJID is this
	 * account. Other types take toJid and the from fields, and the role becomes 0 when fromJID is
	 * this account. A leading "*" is stripped, so "*c9" becomes "c9".
	 */
	private void parserClusterFT(StudyMessage msgTemp, String type, String toJid, String toName, String toImageURL,
			String fromJID, String fromImageURL, String fromName, String senderJID, String senderName,
			String senderImageURL, String totype)
	{
		if ("8".equals(type))
		{
			if ("11".equals(totype))
			{
				if (toJid.startsWith("*"))
				{
					msgTemp.setToJid(toJid.substring(1, toJid.length()));
				}
				else
				{
					msgTemp.setToJid(toJid);
				}
			}
			else
			{
				if (fromJID.startsWith("*"))
				{
					msgTemp.setToJid(fromJID.substring(1, fromJID.length()));
				}
				else
				{
					msgTemp.setToJid(fromJID);
				}
			}
			msgTemp.setToImageURL(toImageURL);
			msgTemp.setToName(URLDecoder.decode(toName));
			msgTemp.setSenderJID(senderJID);
			if (senderJID.equals(userName))
			{
				msgTemp.setRole(0);
			}
			msgTemp.setSenderImageUrl(senderImageURL);
			msgTemp.setSenderName(URLDecoder.decode(senderName));
		}
		else
		{
			if (toJid.startsWith("*"))
			{
				msgTemp.setToJid(toJid.substring(1, toJid.length()));
			}
			else
			{
				msgTemp.setToJid(toJid);
			}
			msgTemp.setToImageURL(toImageURL);
			msgTemp.setToName(URLDecoder.decode(toName));
			msgTemp.setFromJID(fromJID);
			if (fromJID.equals(userName))
			{
				msgTemp.setRole(0);
			}
			msgTemp.setFromImageURL(fromImageURL);
			msgTemp.setFromName(URLDecoder.decode(fromName));
		}
	}

	/**
	 * Deletes stored messages of this conversation before announcing the start with run type "2".
	 * Like the other parserYA methods, it posts only for live messages and returns yadtContent,
	 * which replaces the text content.
	 */
	private String parserYA400ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		DBManager.Instance(mService).getNotifyMessageDb().deleteNotifyMessage(msgTemp.getToJid());
		SafeTrainStruct safeTrainStruct = new SafeTrainStruct();
		safeTrainStruct.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		safeTrainStruct.setYaTitle(PreferencesUtils.isNull(json, "yaTitle"));
		safeTrainStruct.setYazxCode(PreferencesUtils.isNull(json, "yaExeCode"));
		safeTrainStruct.setExecuteBGdate(PreferencesUtils.isLong(json, "yaExeTime"));
		safeTrainStruct.setYaRunType("2");
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainEvent(safeTrainStruct, ISafeTrainEvent.mStatus.trainstart));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Builds a task update from the yagc fields, reading yagcFeedBackType as the receipt type.
	 */
	private String parserYA401ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		SafeTrainTaskStruct safeTrainTaskStruct = new SafeTrainTaskStruct();
		safeTrainTaskStruct.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		safeTrainTaskStruct.setYaExeCode(PreferencesUtils.isNull(json, "yaExeCode"));
		safeTrainTaskStruct.setYagcCode(PreferencesUtils.isNull(json, "yagcCode"));
		safeTrainTaskStruct.setYagcTitle(PreferencesUtils.isNull(json, "yagcTitle"));
		safeTrainTaskStruct.setYagcReceiptType(PreferencesUtils.isInt(json, "yagcFeedBackType"));
		safeTrainTaskStruct.setYagcFlag(PreferencesUtils.isNull(json, "yagcFlag"));
		safeTrainTaskStruct.setYazxmxUserCode(PreferencesUtils.isNull(json, "yazxUserCode"));
		safeTrainTaskStruct.setYagcTime(PreferencesUtils.isInt(json, "yagcTime"));
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainTaskEvent(safeTrainTaskStruct, ISafeTrainTaskEvent.Status.update));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Builds a feedback task from yagcFeedBackContent and yagcFeedBackUrl.
	 */
	private String parserYA402ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		SafeTrainTaskStruct traningObject = new SafeTrainTaskStruct();
		traningObject.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		traningObject.setYaExeCode(PreferencesUtils.isNull(json, "yaExeCode"));
		traningObject.setYagcCode(PreferencesUtils.isNull(json, "yagcCode"));
		traningObject.setYagcTitle(PreferencesUtils.isNull(json, "yagcTitle"));
		traningObject.setYagcReceiptCount(PreferencesUtils.isNull(json, "yagcFeedBackContent"));
		traningObject.setYagcReceiptUrl(PreferencesUtils.isNull(json, "yagcFeedBackUrl"));
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainTaskEvent(traningObject, ISafeTrainTaskEvent.Status.feedback));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Announces a stop with run type "4".
	 */
	private String parserYA403ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		SafeTrainStruct traningObject = new SafeTrainStruct();
		traningObject.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		traningObject.setYaTitle(PreferencesUtils.isNull(json, "yaTitle"));
		traningObject.setYazxCode(PreferencesUtils.isNull(json, "yaExeCode"));
		traningObject.setYaRunType("4");
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainEvent(traningObject, ISafeTrainEvent.mStatus.trainstop));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Announces a live start with its channel, time and live URL.
	 */
	private String parserYA404ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		SafeTrainLiveData safeTrainLiveData = new SafeTrainLiveData();
		safeTrainLiveData.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		safeTrainLiveData.setYaTitle(PreferencesUtils.isNull(json, "yaTitle"));
		safeTrainLiveData.setYaExeCode(PreferencesUtils.isNull(json, "yaExeCode"));
		safeTrainLiveData.setChannelID(PreferencesUtils.isNull(json, "channelID"));
		safeTrainLiveData.setYaLiveTime(PreferencesUtils.isNull(json, "yaLiveTime"));
		safeTrainLiveData.setYaLiveUrl(PreferencesUtils.isNull(json, "yaLiveUrl"));
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainLiveEvent(safeTrainLiveData, ISafeTrainLiveEvent.mStatus.livestart));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Announces a live stop with the channel only.
	 */
	private String parserYA405ToMsg(StudyMessage msgTemp, JSONObject json)
	{
		String yadtContent;
		SafeTrainLiveData safeTrainLiveData = new SafeTrainLiveData();
		safeTrainLiveData.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
		safeTrainLiveData.setYaTitle(PreferencesUtils.isNull(json, "yaTitle"));
		safeTrainLiveData.setYaExeCode(PreferencesUtils.isNull(json, "yaExeCode"));
		safeTrainLiveData.setChannelID(PreferencesUtils.isNull(json, "channelID"));
		if (msgTemp.getShowType() != 1)
			EventBus.getDefault().post(new ISafeTrainLiveEvent(safeTrainLiveData, ISafeTrainLiveEvent.mStatus.livestop));
		yadtContent = PreferencesUtils.isNull(json, "yadtContent");
		return yadtContent;
	}

	/**
	 * Only for image content starting with "http" and only on WIFI. Several URLs separated by ";"
	 * are each fetched with "_200" appended and encoded into "index,data" pairs joined by ";". A
	 * type 8 message keeps only the first as "0,data". A single URL is fetched with "_120". Failed
	 * fetches are skipped; for "a;b" where b fails, the result is "0,<a>;".
	 */
	private void getBitmap(StudyMessage msgTemp)
	{
		if (msgTemp.getImgContent() != null && msgTemp.getImgContent().length() != 0
				&& "http".equals(msgTemp.getImgContent().substring(0, 4)))
		{
			if ("WIFI".equals(NetworkControl.getNetType(mService).getTypeName()))
			{
				// indexOf > 0 means a leading ";" at index 0 is treated as a single URL.
				if (msgTemp.getImgContent().indexOf(";") > 0)
				{
					String[] urls = msgTemp.getImgContent().split(";");
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < urls.length; i++)
					{
						try
						{
							String c = Tools.bytesEncoding(ImageTools.getImage(urls[i] + "_200"));
							if (msgTemp.getMessageType() == 8)
							{
								msgTemp.setSmallBitmap("0," + c);
								return;
							}
							if (i < urls.length - 1)
							{
								builder.append(String.valueOf(i) + "," + c + ";");
							}
							else
							{
								builder.append(String.valueOf(i) + "," + c);
							}
						}
						catch (Exception e)
						{

						}
					}
					msgTemp.setSmallBitmap(builder.toString());
				}
				else
				{
					try
					{
						String imageByte = Tools.bytesEncoding(ImageTools.getImage(msgTemp.getImgContent() + "_120"));
						msgTemp.setSmallBitmap("0," + imageByte);
					}
					catch (Exception e)
					{

					}
				}
			}
		}
	}

	/**
	 * Time of the last sound or vibration, shared by both types; starting at 0 lets the first call
	 * through.
	 */
	private long mCurrSysTime;

	/**
	 * Plays at most once per 3000 ms; the check is repeated under the lock so two threads arriving
	 * together play only once. Example: calls at 1000, 2500 and 4100 ms play at 1000, skip at 2500
	 * (1500 ≤ 3000) and play at 4100 (3100 > 3000). Type 0 uses the alarm settings and sound; type
	 * 1 uses the normal message settings.
	 */
	private void playSoundAndVibrate(int type)
	{
		long nowPlaySysTime = System.currentTimeMillis();
		if ((nowPlaySysTime - mCurrSysTime) > 3000L)
		{
			synchronized (this)
			{
				if (nowPlaySysTime - mCurrSysTime > 3000L)
				{
					mCurrSysTime = nowPlaySysTime;
				}
				else return;
			}

			StudySetting studySetting = DBManager.Instance(mService).getMySettingDb().queryIsLocalDb();
			if (type == 0)
			{
				int voice = studySetting.getAlarmVoice();
				int shake = studySetting.getAlarmVibrate();
				if (voice == 1)
				{
					com.mx.garrano.utils.Utils.playSound(mService, R.raw.alarm1);
				}
				if (shake == 1)
				{
					com.mx.garrano.utils.Utils.vibratePhone(mService);
				}
			}
			else if (type == 1)
			{
				int voice = studySetting.getVoice();
				int shake = studySetting.getShake();
				if (voice == 1)
				{
					com.mx.garrano.utils.Utils.playSound(mService, R.raw.msg_tip);
				}
				if (shake == 1)
				{
					com.mx.garrano.utils.Utils.vibratePhone(mService);
				}
			}
		}
	}

	public String getUserName()
	{
		// Static value last written by getInstance, getSpUser or the offline path of sendMessage.
		return userName;
	}

	/**
	 * Sends only while connected; otherwise the request is silently dropped.
	 */
	public void loadMessage(MessageIq messageIq)
	{
		try
		{
			if (isConnected())
			{
				sendStanza(messageIq);
			}

		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For type 201 when the sender is not yet a friend (queryUserIsFriend returns 0): removes
	 * pending type-200 messages for that jid, takes the group id from the add-roster record
	 * (default "000000"), and posts addFriending with the stored roster entry or one built from
	 * the message. Type 202 removes the pending type-200 messages and the add-roster entry.
	 */
	public void deleteData(StudyMessage studyMessage)
	{
		/** 添加好友后推送好友列表刷新信息。 */
		if (studyMessage.getMessageType() == 201
				&& DBManager.Instance(mService).getRousterDb().queryUserIsFriend(studyMessage.getToJid()) == 0)
		{
			DBManager.Instance(mService).getNotifyMessageDb()
					.deleteNotifyMessageByMessageType(studyMessage.getToJid(), 200);
			String groupId = DBManager.Instance(mService).getAddRousterDb().queryByJid(studyMessage.getToJid()).getGroupId();
			if (groupId == null || groupId.length() == 0)
			{
				groupId = "000000";
			}
			StudyRouster rouster = DBManager.Instance(mService).getRousterDb().queryByJid("", studyMessage.getToJid());
			if (rouster == null)
			{
				rouster = new StudyRouster();
				rouster.setJid(studyMessage.getToJid());
				rouster.setNickName(studyMessage.getToName());
				rouster.setHeadUrl(studyMessage.getToImageURL());
			}
			EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.addFriending, rouster, groupId));
		}
		else if (studyMessage.getMessageType() == 202)
		{
			DBManager.Instance(mService).getNotifyMessageDb()
					.deleteNotifyMessageByMessageType(studyMessage.getToJid(), 200);
			DBManager.Instance(mService).getAddRousterDb().deleteRouster(studyMessage.getToJid());
		}

	}

	/**
	 * Delegates to Smack; the listeners above call it before every re-login.
	 */
	@Override
	public void disconnect()
	{
		super.disconnect();
	}
}
