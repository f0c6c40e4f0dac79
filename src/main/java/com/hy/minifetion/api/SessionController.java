/*
 * Wraps a SipcClient session behind the FetionClient operations. Most request methods first call
 * ensureLoggedIn, which logs in under a lock on the protocol client when offline. They then issue
 * one asynchronous request with a ResultWaiter, block on its result and map it to an HTTP-like
 * status: 200, 400, or the login code when still offline. doLogin compares the server's contact,
 * personal and setting versions with those held in the contact store, which the constructor seeds
 * from preferences. On a change it copies profile, groups and friends into Preferences and
 * FriendDatabase and broadcasts a list refresh. lastActiveTime, loginMode and failCount are shared
 * with the static reconnect and isOnlineTimeExpired helpers.
 */
package com.hy.minifetion.api;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.AvatarCache;
import com.hy.util.AlarmReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fetion.core.ClientState;
import net.fetion.core.LoginResult;
import net.fetion.core.SipcClient;
import net.fetion.core.action.ActionResult;
import net.fetion.core.action.result.ResultWaiter;
import net.im.client.event.ActionEventType;
import net.im.client.event.action.FailureEvent;
import net.im.client.event.action.FailureType;
import net.im.client.event.action.success.IntPayload;
import net.im.client.event.action.success.MapPayload;
import app.net.transport.TransportException;
import net.fetion.core.model.Contact;
import net.fetion.core.model.ContactType;
import net.fetion.core.model.Group;
import net.fetion.core.model.Message;
import net.fetion.core.model.UserProfile;
import net.fetion.core.model.VersionInfo;
import net.fetion.core.util.BuddyFactory;
import net.fetion.core.util.DefaultSipcListener;

public final class SessionController implements FetionClient {
	
	/**
	 * Time of the last ensureLoggedIn or relogin call, read by isOnlineTimeExpired; disconnect
	 * resets it to 0 only when the client was online.
	 */
	long lastActiveTime;
	/**
	 * Mode passed to login and startLogin: 0 for hidden login, 400 when not hidden and an online
	 * time is set.
	 */
	int loginMode = 0;
	public SipcClient protocolClient;
	/**
	 * Captcha from the latest ensureLoggedIn or doLogin call, reused by methods that take no
	 * captcha argument (replyApplication, setPresence, syncPortraits, fetchPublicNumber).
	 */
	public Captcha verifyCode;
	/**
	 * Set by relogin so doLogin builds a fresh profile from account and password instead of
	 * reusing the stored URI and uid; cleared after a successful login.
	 */
	private boolean forceRelogin = false;
	/**
	 * Non-null while the keep-alive alarm is scheduled; doLogin schedules it only when null, and
	 * disconnect clears it so the next login schedules it again.
	 */
	private ReconnectCheckRunnable keepAliveTask;
	/**
	 * Consecutive 506 results seen by sendScheduledSms while offline; reset by any successful send
	 * or login.
	 */
	private int failCount = 0;
	
	SessionController() {
		this.protocolClient = new SipcClient(Preferences.getAccount(), Preferences.getPassword(), (byte) 0);
		this.protocolClient.addListener(new FetionEventHandler(this));  
		this.protocolClient.addListener(new DefaultSipcListener());
		// Seeding the local versions from the last persisted values lets the first doLogin skip
		// the friend and profile resync when the server reports the same versions.
		VersionInfo ver = protocolClient.getContactStore().getVersionInfo();
		ver.contactVersion = Preferences.getPrefs().getInt("contact_version", 0);
		ver.personalVersion = Preferences.getPrefs().getInt("personal_version", 0);
		ver.userSettingVersion = Preferences.getPrefs().getInt("config_version", 0);
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		NetworkChangeReceiver receiver=new NetworkChangeReceiver(this);
        // Registered on the application instance, so network changes are delivered for the
        // lifetime of the process.
        MiniApp.getInstance().registerReceiver(receiver, intentFilter);//注册网络改变接收器
	}
	
	/**
	 * Sends one message to one contact and maps the outcome to a status. With wait set, it first
	 * tries a chat message for up to 8 seconds and falls back to SMS on SIPC_FAIL or
	 * USER_NOT_FOUND. Without it, the message goes straight out as SMS. Any exception leaves the
	 * default 400.
	 */
	private int sendToBuddy(final Buddy contact, final Message m, final boolean wait) {
		int status = 400;
		String contactUri = contact.uri;
		
		ResultWaiter r = new ResultWaiter();
		try {
			Contact b = this.protocolClient.getContactStore().findContact(contactUri);
			if (null == b) {
				// Contacts not in the store are built from the URI alone, so messages can go to
				// addresses outside the friend list.
				b = BuddyFactory.fromUri(contactUri);
			}
			
			/* 给自己发短信 */
			if (contactUri.equals(Preferences.getUri())) {
				// Sending to one's own URI bypasses both the chat and the SMS path.
				this.protocolClient.sendToSelf(m, r);
			}
			/* 给普通好友发短信 */
			else {
				if (wait) {
					this.protocolClient.sendChatMessage(b, m, r);
					ActionResult raw = r.waitFor(8000);
					if ((raw.getType() == ActionEventType.FAILURE)) {
						FailureEvent failure = (FailureEvent) raw;
						if (failure.failureType == FailureType.SIPC_FAIL
								|| failure.failureType == FailureType.USER_NOT_FOUND) {
							// retry once.
							r.reset();
							this.protocolClient.sendSmsMessage(b, m, r);
						}
					}
				}

				else {
					this.protocolClient.sendSmsMessage(b, m, r);
				}
			}
			
			ActionResult raw = r.waitResult(); // will wait here.
			switch (raw.getType()) {
			case SUCCESS:
				// A success carries an int payload: 280 means delivered while the receiver is
				// offline and 200 normal delivery. Any other value leaves status at 400, though
				// failCount is still reset.
				IntPayload extp = (IntPayload) raw;
				boolean offline = (280 == extp.value);
				if (offline)
					status = 280;
				else if (200 == extp.value)
					status = 200;
				failCount = 0;
				break;
			case FAILURE:
				FailureEvent failure = (FailureEvent) raw;
				switch (failure.failureType) {
				case BUDDY_NOT_FOUND:
					status = 405;
					break;
				case USER_NOT_FOUND:
					status = 414;
					break;
				case REQEUST_FAIL:
					status = 418;
					break;
				case VERIFY_CANCELED:
					status = 402;
					break;
				case BUDDY_BLOCKED:
					status = 412;
					break;
				default:
					break;
				}
				break;

			case TIMEOUT:
				status = 408;
				break;

			case TRANSFER_ERROR:
				status = 507;
				break;

			default:
				status = 400;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * Resolves every recipient to a Contact, submits one scheduled-SMS request for all of them and
	 * blocks. It then writes the same status to every SmsMessage: 200 on success, 531 for
	 * INVALID_SEND_DATE, 400 otherwise.
	 */
	private int scheduleMessage(final List msgs, final Message m, final Date date) {
		int status = 400;
		
		List receivers = new ArrayList();
		for (Iterator it = msgs.iterator(); it.hasNext(); ) {
    		SmsMessage msg = (SmsMessage) it.next();
    		Buddy contact = msg.getContact();
			
			Contact b = this.protocolClient.getContactStore().findContact(contact.uri);
			if (null == b)
				b = BuddyFactory.fromUri(contact.uri);
			receivers.add(b);
		}
		
		ResultWaiter r = new ResultWaiter();
		this.protocolClient.scheduleSms(m, date, receivers, r);
		
		ActionResult raw = r.waitResult();
		switch (raw.getType()) {
		case SUCCESS:
			status = 200;
			break;
			
		case FAILURE:
			FailureEvent failure = (FailureEvent) raw;
			switch (failure.failureType) {
			case INVALID_SEND_DATE:
				status = 531;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		
		for (Iterator it = msgs.iterator(); it.hasNext();) {
			final SmsMessage msg = (SmsMessage) it.next();
			msg.status = status;
		}
		
		return status;
	}
	
	/**
	 * Maps each LoginResult to the status codes the callers return. Verification cases give 402 or
	 * 403, timeouts 408, connection failures 506 and anything unlisted 400.
	 */
	private static int loginResultToCode(final LoginResult result) {
		int code;
		if (result == LoginResult.LOGIN_SUCCESS) {
			code = 200;
		} else if (result == LoginResult.SSI_AUTH_FAIL
				|| result == LoginResult.SIPC_AUTH_FAIL) {
			code = 411;
		} else if (result == LoginResult.SSI_ACCOUNT_NOT_FOUND) {
			code = 406;
		} else if (result == LoginResult.SSI_ACCOUNT_SUSPEND) {
			code = 413;
		} else if (result == LoginResult.SIPC_ACCOUNT_FORBIDDEN) {
			code = 415;
		} else if (result == LoginResult.LOGIN_CANCELED) {
			// A canceled login for a known uid counts attempts in verify_times and, past three,
			// stores an MD5 into mac_code. At 4 to 5 attempts it hashes the uid, at 6 to 7 the
			// username, and from 8 on the account. For example, a stored 5 becomes 6 and takes the
			// username hash. Every branch still returns 402.
			int verifyTimes = 0;
			if(Preferences.getUid() > 0) {
				verifyTimes = Preferences.getIntOrZero("verify_times");
				verifyTimes++;
				Preferences.put("verify_times", verifyTimes);
				if(verifyTimes > 7) {
					Preferences.put("mac_code", MiniUtils.md5(Preferences.getAccount()));
					code = 402;
				} else if(verifyTimes > 5) {
					Preferences.put("mac_code", MiniUtils.md5(Preferences.getUsername()));
					code = 402;
				} else {
					if(verifyTimes > 3) {
						Preferences.put("mac_code", MiniUtils.md5(Integer.toString(Preferences.getUid())));
					}
					code = 402;
				}
			} else {
				code = 402;
			}
		} else if (result == LoginResult.SSI_NEED_VERIFY) {
			code = 402;
		} else if (result == LoginResult.SSI_VERIFY_FAIL) {
			code = 403;
		} else if (result == LoginResult.SIPC_TIMEOUT
				|| result == LoginResult.LOGIN_TIMEOUT) {
			code = 408;
		} else if (result == LoginResult.SSI_CONNECT_FAIL) {
			code = 506;
		} else if (result == LoginResult.SIPC_CONNECT_FAIL) {
			code = 506;
		} else {
			code = 400;
		}
		
		return code;
	}

	private static void saveFriends(final Collection friends) {
		if (null == friends || friends.isEmpty()) {
			return;
		}
		
		// True when the friend table was empty before this pass; only a non-empty table is pruned
		// afterwards.
		boolean initialed = FriendDatabase.getInstance().isFriendsEmpty();
		int count = 0;
		// Taken before any save, so every friend saved below gets a version (stamped by saveBuddy)
		// at or after this time, while entries not refreshed in this pass keep older versions.
		long time = System.currentTimeMillis();
		for (Iterator it = friends.iterator(); it.hasNext();) {
			Contact buddy = (Contact) it.next();
			try {
				if (saveBuddy(buddy)) {
					count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String tip = friends.size() + " Save Friends: " + count;
		if (!initialed) {
			// detete old friends whose last update time less time.
			FriendDatabase.getInstance().deleteFriendsOlderThan(time);
		}
		
		// Large friend lists, over 100 entries, switch the buddy status display off.
		if (friends.size() > 100) {
			Preferences.setShowBuddyStatus(false);
		}
	}
	
	/**
	 * Copies the logged-in user's profile into Preferences; a profile with user id 0 is ignored. A
	 * portrait CRC differing from head_crc triggers a portrait download and clears the avatar
	 * cache.
	 */
	private void saveProfile(final UserProfile profile) {
		if (profile.getUserId() == 0)
			return;
		
		/* Cache profile */
		Preferences.setUid(profile.getUserId());
		Preferences.put("uri", profile.getUri());
		Preferences.put("impresa", profile.getImpresa());
		Preferences.put("mobile", Long.toString(profile.getMobile()));
		Preferences.put("nickname", profile.getNickname());
		if(!TextUtils.isEmpty(profile.getName())) {
			Preferences.put("name", profile.getName());
		}
		// A profile with no mobile number turns the buddy status display on.
		if (0 == profile.getMobile()) {
			Preferences.setShowBuddyStatus(true);
		}
		// the online status went out before the nickname was known: post it again with it
		MiniUtils.broadcastStatus(1);
		
		long crc = Preferences.getPrefs().getLong("head_crc", 0);
		if (crc != profile.getPortraitCrc()) {
			Preferences.put("head_crc", profile.getPortraitCrc());
			String domain = this.protocolClient.getProfile().getSsic();
			PortraitClient.downloadPortrait(Buddy.getSelf(), domain);
			AvatarCache.getInstance().clear();
		}
	}

	/* true when the online time set in the preferences (minutes) has passed since the last activity */
	static boolean isOnlineTimeExpired(final SessionController controller) {
		long currentTimeMillis = System.currentTimeMillis();
		int onlineMinutes = Preferences.getOnlineTime();
		// For example, an online time of 30 minutes gives a limit of 1,800,000 ms after
		// lastActiveTime.
		return currentTimeMillis - controller.lastActiveTime > onlineMinutes * 60 * 1000;
	}
	
	/**
	 * Stores a BUDDY contact in FriendDatabase unless its relation status is 2 with permission 0,
	 * and returns whether it was saved. The version field is stamped with the current time, which
	 * saveFriends relies on.
	 */
	public static boolean saveBuddy(final Contact buddy) {
		boolean success = false;
		if (buddy.getType() == ContactType.BUDDY) {
			if (buddy.getRelationStatus() != 2 || buddy.getPermission() != 0) {
				Buddy newb = new Buddy();
				newb.id = buddy.getUserId();
				newb.uri = buddy.getUri();
				newb.nickname = buddy.getNickname();
				newb.groupId = buddy.getGroupId();
				newb.mobile = (buddy.getMobile() > 0) ? Long.toString(buddy.getMobile()) : "";
				newb.localName = buddy.getLocalName();
				newb.impresa = buddy.getImpresa();
				newb.type = buddy.getType().getValue();

				newb.version = System.currentTimeMillis();
				// A URI like sip:123@host gives the number 123, the text between the prefix and
				// the first @.
				if (newb.uri.indexOf("sip:") == 0) {
					newb.fetionNo = newb.uri.substring("sip:".length(),
							newb.uri.indexOf("@"));
				}

				FriendDatabase.getInstance().saveFriend(newb);
				success = true;
			}
		}
		
		return success;
	}

	/* logs in again in the background if the network is up and the client is offline */
	static void reconnect(final SessionController controller) {
		if (MiniUtils.isNetworkAvailable()) {
			try {
				if (!controller.protocolClient.isOnline()) {
					// When a full login is required, it is done only on Wi-Fi.
					if (controller.protocolClient.isFullLoginRequired()) {
						controller.protocolClient.setFullLogin(MiniUtils.isWifiConnected());
					}
					// Reuses the loginMode from the last ensureLoggedIn or relogin call.
					controller.protocolClient.startLogin(controller.loginMode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves every group as a Cord and deletes stored Cords whose id is not in the comma-separated
	 * list, e.g. ids 3 and 7 give 3,7. An empty collection deletes nothing.
	 */
	private static void saveGroups(final Collection groups) {
		if (null == groups)
			return;

		StringBuffer groupIds = new StringBuffer();
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Group g = (Group) it.next();
			Cord newg = new Cord();
			newg.id = g.id;
			newg.name = g.title;

			FriendDatabase.getInstance().saveCord(newg);
			groupIds.append(newg.id + ",");
		}

		if (groupIds.length() > 0) {
			groupIds.deleteCharAt(groupIds.length() - 1);
			FriendDatabase.getInstance().deleteCordsNotIn(groupIds.toString());
		}
	}
	
	/**
	 * Performs the blocking login and, on success, resyncs whatever the server versions say has
	 * changed. The keep-alive alarm is scheduled on the first call whatever the login result.
	 */
	private LoginResult doLogin(final Captcha forms) {
		LoginResult result = LoginResult.OTHER_ERROR;
		this.verifyCode = forms;
		
		String sid = Preferences.getAccount();
		String pwd = Preferences.getPassword();
		if (this.forceRelogin) {
			UserProfile p = new UserProfile(sid, pwd, "fetion.com.cn");
			this.protocolClient.setProfile(p);
		} else {
			String sipuri = Preferences.getUri();
			if (MiniUtils.isNotEmpty(sipuri)) {
				// Reuses the client's current profile, filling in the cached URI, uid and
				// password, so an existing session identity is kept.
				UserProfile p = this.protocolClient.getProfile();
				p.setUri(sipuri);
				p.setUserId(Preferences.getUid());
				p.setPassword(pwd);
			}
		}

		// time-out = 22+10 seconds.
		result = this.protocolClient.login(this.loginMode, 22 * 1000);
		if (result == LoginResult.SIPC_REGISTER_FAIL) {
			// retry once with a shorter time-out.
			result = this.protocolClient.login(this.loginMode, 10 * 1000);
		}

		if (result == LoginResult.LOGIN_SUCCESS) {
			this.failCount = 0;
			this.forceRelogin = false;

			boolean changed = false;

			int contactVersion, personalVersion, configVersion;
			VersionInfo vs = this.protocolClient.getProfile().getVersionInfo();
			contactVersion = vs.contactVersion;
			personalVersion = vs.personalVersion;
			configVersion = vs.userSettingVersion;

			VersionInfo original = this.protocolClient.getContactStore().getVersionInfo();
			// Friend resync: persist the new version, fetch details for incomplete buddies, then
			// save profile, groups and friends.
			if (original.contactVersion != contactVersion) { // friends changed
				Preferences.setContactVersion(contactVersion);
				original.contactVersion = contactVersion;

				Collection buddies = this.protocolClient.getContactStore().getContacts();
				/* add nicknames for new buddy added. */
				List newAdded = new ArrayList();
				try {
					// The wait grows with the list and is capped at 4 seconds: 200 buddies wait
					// 2,500 ms, 400 or more wait 4,000 ms.
					int delay = buddies.size() * 10 + 500;
					Thread.sleep(Math.min(delay, 1000 * 4));
					
					ResultWaiter qr = new ResultWaiter();
					newAdded.addAll(buddies);
					for (Iterator it = newAdded.iterator(); it.hasNext();) {
						Contact buddy = (Contact) it.next();
						// Fetches info one contact at a time, only for buddies with a positive
						// sid, no mobile and no nickname. A buddy with relation status 1 and an
						// empty invite message is skipped.
						if (buddy.getSid() > 0
								&& buddy.getType() == ContactType.BUDDY
								&& buddy.getMobile() <= 0
								&& !MiniUtils.isNotEmpty(buddy.getNickname())
								&& !(TextUtils.isEmpty(buddy.getInviteMessage()) && buddy.getRelationStatus() == 1)) {
							qr.reset();
							try {
								this.protocolClient.fetchContactInfo(buddy, qr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							qr.waitResult();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				int serverUid = this.protocolClient.getProfile().getUserId();
				int localUid = Preferences.getUid();
				// Compared before saveProfile overwrites the cached uid. A different account on
				// the same device therefore wipes the old friend data before the new data is
				// saved.
				if(localUid > 0 && serverUid > 0 && localUid != serverUid) {
					FriendDatabase.getInstance().clearAll();
				}
				
				// Groups are copied into a new list before saving.
				Collection groups = new ArrayList(this.protocolClient.getContactStore().getGroups());
				this.saveProfile(this.protocolClient.getProfile());
				saveGroups(groups);
				saveFriends(newAdded);
				
				Intent i = new Intent("minifetion.REFRESH_LIST");
				MiniApp.getInstance().sendBroadcast(i);
				changed = true;
			}

			if (original.personalVersion != personalVersion) {
				Preferences.setPersonalVersion(personalVersion);
				original.personalVersion = personalVersion;

				// When the friend branch already ran, it saved the profile and broadcast the
				// refresh, so this avoids doing both twice.
				if (!changed) {
					this.saveProfile(this.protocolClient.getProfile());
					Intent i = new Intent("minifetion.REFRESH_LIST");
					MiniApp.getInstance().sendBroadcast(i);
				}
			}
			
			if (original.userSettingVersion != configVersion) {
				Preferences.setConfigVersion(configVersion);
				original.userSettingVersion = configVersion;
			}
		}
		
		if (this.keepAliveTask == null) {
			this.keepAliveTask = new ReconnectCheckRunnable(this);
			// Fires every 60 seconds under the name that disconnect cancels.
			AlarmReceiver.schedule(this.keepAliveTask, 1000 * 60, "MAPLE_KEEP_ONLINE");
		}
		return result;
	}
	
	@Override
	public final int moveBuddyToGroup(final int id, final int groupId, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			
			Contact buddy = new Contact();
			buddy.setUserId(id);
			
			Group group = new Group(groupId, "");
			this.protocolClient.moveContact(buddy, group, r);
			// The request carries only the user id and target group id; any non-success, including
			// a timeout, gives 400.
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int removeGroup(final int id, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			
			Group group = new Group(id, "");
			this.protocolClient.deleteGroup(group, r);
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int renameBuddy(final int id, final String newName, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			
			Contact buddy = new Contact();
			buddy.setUserId(id);
			
			this.protocolClient.renameContact(buddy, newName, r);
			
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int replyApplication(final int buddyId, final String buddyUri,
			final boolean agree) {
		// Uses the captcha kept from an earlier call, since this operation takes none.
		int status = this.ensureLoggedIn(this.verifyCode);
		if (this.protocolClient.isOnline()) {
			Contact buddy = new Contact();
			buddy.setUserId(buddyId);
			buddy.setUri(buddyUri);
			
			ResultWaiter r = new ResultWaiter();
			if (agree)
				this.protocolClient.acceptApplication(buddy, r);
			else
				this.protocolClient.refuseApplication(buddy, r);
			
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int relogin(final Captcha forms) {
		// Forces a complete login: logs out and zeroes the contact and personal versions in the
		// store. Any nonzero server version then counts as changed in doLogin, so friends and
		// profile are resynced.
		if (this.protocolClient.isOnline()) {
			this.protocolClient.logout();
		}
		this.lastActiveTime = System.currentTimeMillis();
		
		// reset contact version to 0
		this.forceRelogin = true;
		VersionInfo ver = this.protocolClient.getContactStore().getVersionInfo();
		ver.contactVersion = 0;
		ver.personalVersion = 0;
		this.protocolClient.getContactStore().clear();
		
		this.protocolClient.setFullLogin(true);
		// hidden_login decides the mode, as in ensureLoggedIn
		this.loginMode = Preferences.isHiddenLogin() ? 0 : 400;
		
		LoginResult result = this.doLogin(forms);
		return loginResultToCode(result);
	}

	@Override
	public final int refreshBuddy(final Buddy contact) {
		int result = 200;
		// The login attempt happens even for local-only contacts, but its result is discarded for
		// them and 200 is returned.
		int status = this.ensureLoggedIn(null);
		if (!contact.isLocalOnly()) {
			if (this.protocolClient.isOnline()) {
				ResultWaiter r = new ResultWaiter();
				Contact b = this.protocolClient.getContactStore().findContact(contact.uri);
				if (null == b)
					b = BuddyFactory.fromUri(contact.uri);
				// Empty local name and group are filled from the stored Buddy so saveBuddy does
				// not lose them after the fetch.
				if (TextUtils.isEmpty(b.getLocalName())) {
					b.setLocalName(contact.localName);
				}
				if (TextUtils.isEmpty(b.getGroupId())) {
					b.setGroupId(contact.groupId);
				}
				this.protocolClient.fetchContactInfo(b, r);
				
				if (r.waitResult().getType() == ActionEventType.SUCCESS) {
					status = 200;
					saveBuddy(b);
					
					// On success the caller's Buddy is updated in place with the fetched fields
					// and portrait CRC.
					contact.mobile = (b.getMobile() > 0) ? Long.toString(b.getMobile()) : "";
					contact.groupId = b.getGroupId();
					contact.nickname = b.getNickname();
					contact.impresa = b.getImpresa();
					contact.icon = b.getPortraitCrc();
					
					PortraitClient.downloadPortrait(contact, this.protocolClient.getProfile().getSsic());
				} else {
					status = 400;
				}
			}
			result = status;
		}
		
		return result;
	}

	@Override
	public final int deleteBuddy(final Buddy contact, final boolean onServer, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			Contact b = new Contact();
			b.setUri(contact.uri);
			b.setUserId(contact.id);
			
			ResultWaiter r = new ResultWaiter();
			if (onServer) {
				// With onServer set, the relation is removed first; its result is ignored and the
				// waiter reset so only the deletion decides the status.
				this.protocolClient.removeContactRelation(b, r);
				r.waitResult();
				r.reset();
			}
			
			this.protocolClient.deleteContact(b, r);
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int addGroup(final String name, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			this.protocolClient.addGroup(name, r);
			
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int saveProfile(final String nickname, final String impresa, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			
			this.protocolClient.getProfile().setNewNickname(nickname);
			this.protocolClient.saveProfile(impresa, r);
			
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int sendScheduledSms(final List<SmsMessage> contacts, final String message, final boolean withNickName, final Date time, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {			
			Message m = new Message(message);
			// One id, a random UUID with dashes removed (32 hex characters), is shared by the
			// message to every recipient.
			m.id = UUID.randomUUID().toString().replace("-", "");
			
			if (null == time) {
				int sendStatus = 400;
				for (Iterator it = contacts.iterator(); it.hasNext();) {
					SmsMessage msg = (SmsMessage) it.next();
					Buddy contact = msg.getContact();
					
					// Immediate send: each recipient gets its own status. 408 is retried once with
					// the chat-first path. 412 (blocked) is retried after a permit request whose
					// result is ignored.
					sendStatus = sendToBuddy(contact, m, withNickName);
					if (sendStatus == 408) {
						sendStatus = sendToBuddy(contact, m, true);
					} else if (sendStatus == 412) {
						int id = contact.id;

						Contact b = new Contact();
						b.setUserId(id);
						ResultWaiter r = new ResultWaiter();
						this.protocolClient.permitContact(b, r);
						r.waitResult();

						sendStatus = sendToBuddy(contact, m, withNickName);
					}
					
					msg.status = sendStatus;
				}
				
				// Only the last recipient's status is checked here, so a timeout on an earlier
				// recipient alone does not report a transport error.
				if (sendStatus == 408) {
					this.protocolClient.reportError(new TransportException());
				}
			} else {
				// The scheduling outcome goes into each message's status; this method still
				// returns the login code.
				this.scheduleMessage(contacts, m, time);
			}
		} else {
			/*
			 * if temporary disconnected, 506 will be returned. make 506 timeout
			 * as 498 for reconnection.
			 */
			 if (status == 506) {
				 // For example, three consecutive calls that each get 506 count 1, 2 and 3, and
				 // the third returns 498. A success in sendToBuddy or doLogin restarts the count.
				 if (++this.failCount >= 3) { // after 3 consecutive failed...
					status = 498;
				}
			}
		}
		
		return status;
	}

	@Override
	public final int setPresence(final boolean on) {
		int status = this.ensureLoggedIn(this.verifyCode);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			this.protocolClient.setPresence(on, r);

			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final AddBuddyResult addBuddies(final String[] numbers, final String[] ids, final String key, final int groupId, final Captcha forms) {
		AddBuddyResult response = new AddBuddyResult();
		response.statusCode = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			Group group = null;
			// A group id of 0 or less sends no group with the request.
			if (groupId > 0)
				group = new Group(groupId, "");
			
			ResultWaiter r = new ResultWaiter();
			this.protocolClient.addBuddies(numbers, ids, group, key, r);
			
			ActionResult raw = r.waitResult();
			if (raw.getType() == ActionEventType.SUCCESS) {
				MapPayload extm = (MapPayload) raw;
				response.results = extm.map;
				// The payload map goes into results, and addStatus carries 200 or 400. statusCode
				// keeps the login code, except 402 for a canceled verification.
				response.addStatus = 200;
			} else if (raw.getType() == ActionEventType.FAILURE) {
				// A result that is neither success nor failure, such as a timeout, leaves
				// addStatus untouched.
				FailureEvent failure = (FailureEvent) raw;
				if (failure.failureType == FailureType.VERIFY_CANCELED) {
					response.statusCode = 402;
				}
				
				response.addStatus = 400;
			}
		}
		
		return response;
	}

	@Override
	public final boolean syncPortraits() {
		// The login result is ignored; an empty ssic in the profile is taken as not online, and
		// the method returns false.
		this.ensureLoggedIn(this.verifyCode);
		
		String domain = this.protocolClient.getProfile().getSsic();
		boolean online;
		if (TextUtils.isEmpty(domain)) {
			online = false;
		} else {
			List friends = FriendDatabase.getInstance().getAllFriends();
			for (Iterator it = friends.iterator(); it.hasNext();) {
				Buddy buddy = (Buddy) it.next();
				Contact b = this.protocolClient.getContactStore().findContact(buddy.uri);
				
				long crc = (null != b) ? b.getPortraitCrc() : 0;
				
				// A new nonzero CRC triggers a download. A CRC that has dropped to 0 clears the
				// stored icon. A contact absent from the store counts as CRC 0.
				if (crc != 0 && crc != buddy.icon) {
					buddy.icon = crc;
					PortraitClient.downloadPortrait(buddy, domain);
				}
				
				if (crc == 0 && buddy.icon != 0) {
					buddy.icon = 0;
					FriendDatabase.getInstance().updateIcon(buddy);
				}
			}
			
			online = true;
		}
		
		return online;
	}

	@Override
	public final int renameGroup(final int id, final String newName, final Captcha forms) {
		int status = this.ensureLoggedIn(forms);
		if (this.protocolClient.isOnline()) {
			ResultWaiter r = new ResultWaiter();
			
			Group group = new Group(id, "");
			this.protocolClient.renameGroup(group, newName, r);
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final int ensureLoggedIn(final Captcha forms) {
		// The captcha and activity time are recorded on every call, even when already online, so
		// isOnlineTimeExpired sees each request.
		this.verifyCode = forms;
		this.lastActiveTime = System.currentTimeMillis();
		
		LoginResult result = LoginResult.OTHER_ERROR;
		if (!this.protocolClient.isOnline()) {
			// The second isOnline check under the lock means concurrent callers that find the
			// client offline log in only once; the rest see LOGIN_SUCCESS.
			synchronized (this.protocolClient) {
				if(this.protocolClient.isOnline()) {
					result = LoginResult.LOGIN_SUCCESS;
				} else {
					boolean onlineHidden = Preferences.isHiddenLogin();
					if (onlineHidden) {
						this.loginMode = 0;
						this.protocolClient.setFullLogin(MiniUtils.isWifiConnected());
					} else {
						// Not hidden with an online time of 0 leaves loginMode and the full-login
						// flag as they were.
						if (Preferences.getOnlineTime() > 0) {
							this.loginMode = 400;
							this.protocolClient.setFullLogin(true);
						}
					}
					
					// Showing buddy status always needs a full login, whatever the branch above
					// chose.
					if (Preferences.isShowBuddyStatus()) {
						this.protocolClient.setFullLogin(true);
					}
					
					result = this.doLogin(forms);
				}
			}
		} else {
			result = LoginResult.LOGIN_SUCCESS;
		}
		
		return loginResultToCode(result);
	}

	@Override
	public final int fetchPublicNumber(final Buddy contact) {
		int status = this.ensureLoggedIn(this.verifyCode);
		if (this.protocolClient.isOnline()) {
			Contact b = new Contact();
			b.setUserId(contact.id);
			
			ResultWaiter r = new ResultWaiter();
			this.protocolClient.requestMobile(b, r);
			
			if (r.waitResult().getType() == ActionEventType.SUCCESS) {
				status = 200;
			} else {
				status = 400;
			}
		}
		
		return status;
	}

	@Override
	public final void disconnect() {
		// Logs out only when online, but the alarm and notification are cleared in either case.
		if (this.protocolClient.isOnline()) {
			this.protocolClient.logout();
			this.lastActiveTime = 0;
		}
		if (this.keepAliveTask != null) {
			this.keepAliveTask = null;
			AlarmReceiver.cancel("MAPLE_KEEP_ONLINE");
		} 
		MiniUtils.cancelNotification(MiniApp.getInstance());
	}

	@Override
	public final int getState() {
		int state;
		// Maps client state to 1 online, 0 logging in, 2 anything else.
		if (this.protocolClient.getState() == ClientState.ONLINE) {
			state = 1; /* online */
		} else if (this.protocolClient.getState() == ClientState.LOGGING) {
			state = 0; /* connecting */
		} else {
			state = 2; /* offline */
		}
		
		return state;
	}

	@Override
	public final void connect() {
		// Starts a background login only when neither online nor already logging in, so repeated
		// calls do not stack threads.
		if (!this.protocolClient.isOnline() && this.protocolClient.getState() != ClientState.LOGGING) {
			(new ConnectThread(this)).start();
		}
	}
}
