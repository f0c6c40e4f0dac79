/*
 * Backs the conversation list by keeping SmsMessage rows in display order, inflating an incoming
 * or outgoing bubble for each, and handling row clicks. Layout choices come from preferences read
 * once in the constructor: font size, a translucent bubble when a portrait background is set, and
 * the avatar mode. In selection mode, checked message ids are kept in selectedIds, and the
 * OnCountChangedListener gets the item and selected counts after list or selection changes.
 * Outside selection mode, a quick second click opens the message in an enlarged dialog, and a
 * click on a row with status 64 opens its context menu.
 */
package com.hy.minifetion.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hy.minifetion.R;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.emotion.EmotionParser;
import com.hy.minifetion.ui.AvatarCache;
import com.hy.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Rows in display order. The list position is also the item id, so any insert or removal
	 * shifts the ids of every later row.
	 */
	private List messages;
	Activity activity;
	private LayoutInflater inflater;
	private int fontSize;
	/**
	 * Ids of checked messages, stored as Long. getSelectedIds hands out this same list.
	 */
	private ArrayList selectedIds = new ArrayList();
	private boolean selectionMode = false;
	private OnCountChangedListener selectionListener;
	/**
	 * Set when a portrait background preference exists. Bubbles are then drawn with a partly
	 * transparent background.
	 */
	private boolean hasPortraitBg = false;
	/**
	 * Avatar mode from the show_head preference. Values 1 and 2 show avatars, and 2 also resizes
	 * them to 42 dp. Any other value leaves the avatar view as inflated.
	 */
	private int showHead;
	/**
	 * Time of the previous row click outside selection mode, used for double-click detection in
	 * onItemClick.
	 */
	private long lastClickTime;
	private View.OnClickListener avatarClickListener;
	/**
	 * Avatar of the other party. It is looked up from the first incoming row drawn, reused for
	 * every later incoming row, and reset by clearAll.
	 */
	private Bitmap contactAvatar;
	private Bitmap ownAvatar;
	private int avatarSize;

	public MessageAdapter(Activity context) {
		this.inflater = LayoutInflater.from(context);
		activity = context;
		messages = new ArrayList();

		SharedPreferences prefs = Preferences.getPrefs();
		// font_size is stored as a string, so a value that is not an integer makes parseInt throw
		// here.
		fontSize = Integer.parseInt(prefs.getString("font_size", "18"));
		String portraitBgUri = Preferences.getStringOrNull("portrait_bg");
		if (!TextUtils.isEmpty(portraitBgUri)) {
			hasPortraitBg = true;
		}
		showHead = Integer.parseInt(prefs.getString("show_head", "1"));
		if (showHead > 0) {
			ownAvatar = AvatarCache.getInstance().getOwnAvatar();
		}
		// The pixel size is only computed for mode 2, the only mode that applies it.
		if (showHead == 2) {
			avatarSize = DensityUtil.dipToPx(context, 42F);
		}
	}

	private SmsMessage getMessageAt(int position) {
		return (SmsMessage) this.messages.get(position);
	}

	private boolean isSelected(Long id) {
		return this.selectedIds.contains(id);
	}

	/**
	 * Also drops the cached contact avatar so the next conversation looks up its own. It does not
	 * refresh the list.
	 */
	public final void clearAll() {
		this.messages.clear();
		contactAvatar = null;
	}

	public final void setSelectionListener(OnCountChangedListener listener) {
		this.selectionListener = listener;
	}

	public final void addMessage(SmsMessage message) {
		this.messages.add(message);
		notifyDataSetChanged();
	}

	/**
	 * Puts older messages at the top, keeping their given order, then reports the new item count
	 * before the list refreshes.
	 */
	public final void prependAll(List list) {
		this.messages.addAll(0, list);
		if (this.selectionListener != null) {
			this.selectionListener.onCountChanged(messages.size(), selectedIds.size());
		}
		notifyDataSetChanged();
	}

	public final void setSelectionMode(boolean enabled) {
		this.selectionMode = enabled;
		if (this.selectionListener != null) {
			this.selectionListener.onCountChanged(messages.size(), selectedIds.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live selection list, so callers that change it change the selection.
	 */
	public final ArrayList getSelectedIds() {
		return this.selectedIds;
	}

	public final void removeMessage(SmsMessage message) {
		this.messages.remove(message);
		notifyDataSetChanged();
	}

	public final void appendAll(List list) {
		this.messages.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the selection from scratch. True checks every current message and false leaves the
	 * selection empty. The listener gets the counts after the refresh.
	 */
	public final void selectAll(boolean selected) {
		this.selectedIds.clear();
		if (selected) {
			Iterator iterator = this.messages.iterator();
			while (iterator.hasNext())
				this.selectedIds.add(Long.valueOf(((SmsMessage) iterator.next()).getId()));
		}
		notifyDataSetChanged();
		if (this.selectionListener != null) {
			this.selectionListener.onCountChanged(messages.size(), selectedIds.size());
		}
	}

	/**
	 * Takes each id out of the given list as it goes, so the caller's list ends up empty. For each
	 * id, only the first message with that id is dropped, and ids with no match are simply
	 * consumed. Passing getSelectedIds() therefore clears the selection as well.
	 */
	public final void removeByIds(List ids) {
		Iterator first = ids.iterator();
		while (first.hasNext()) {
			Long currentId = (Long) first.next();
			first.remove();
			Iterator second = this.messages.iterator();
			while (second.hasNext()) {
				SmsMessage currentMsg = (SmsMessage) second.next();
				if (currentId.longValue() == currentMsg.getId()) {
					// The break right after this removal keeps the inner iterator from advancing
					// over the changed list.
					this.messages.remove(currentMsg);
					break;
				}
			}
		}
		if (this.selectionListener != null)
			this.selectionListener.onCountChanged(messages.size(), selectedIds.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessageAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself. onItemClick casts it back to an index into messages.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 (received) maps to view type 0 and anything else to 1. This keeps recycled
		// incoming and outgoing bubbles apart, so convertView always has the matching layout.
		return ((SmsMessage) messages.get(position)).type == 1 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SmsMessage smsMessage = (SmsMessage) messages.get(position);
		View view = convertView;
		ViewHolder viewholder;

		// Only outgoing bubbles look up the status icon and progress bar. In an incoming holder
		// they stay null, and the status code below only runs for outgoing messages.
		if (view == null) {
			viewholder = new ViewHolder();
			if (smsMessage.type == 1) {
				view = inflater.inflate(R.layout.msg_in_bubble, null);
			} else {
				view = inflater.inflate(R.layout.msg_out_bubble, null);
				viewholder.statusView = (ImageView) view.findViewById(R.id.ivStatus);
				viewholder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			}
			viewholder.timeView = (TextView) view.findViewById(R.id.time);
			viewholder.contentView = (TextView) view.findViewById(R.id.content);
			viewholder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			viewholder.avatarView = (ImageView) view.findViewById(R.id.head);
			viewholder.bubbleView = view.findViewById(R.id.bubble);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		if (showHead == 1 || showHead == 2) {
			viewholder.avatarView.setVisibility(View.VISIBLE);
			if (smsMessage.type == 1) {
				// Runs until an avatar is found. A message with no contact gets a temporary Buddy
				// built from its thread id and address, so AvatarCache can still look it up. If
				// the lookup returns null, this block runs again on the next incoming row.
				if (contactAvatar == null) {
					Buddy buddy = smsMessage.getContact();
					if (buddy == null) {
						buddy = new Buddy();
						buddy.id = smsMessage.threadId;
						buddy.mobile = smsMessage.address;
						buddy.type = 1;
					}
					// An id of -1 is replaced with the logged-in uid from Preferences before the
					// lookup.
					if (buddy.id == -1) {
						buddy.id = Preferences.getUid();
					}
					this.contactAvatar = AvatarCache.getInstance().getAvatar(buddy);
					// The listener is tied to the message that triggered the lookup and is shared
					// by every incoming avatar.
					avatarClickListener = new BubbleClickListener(this, smsMessage);
				}
				viewholder.avatarView.setOnClickListener(avatarClickListener);
				if (this.contactAvatar != null) {
					viewholder.avatarView.setImageBitmap(this.contactAvatar);
				} else {
					viewholder.avatarView.setImageBitmap(AvatarCache.getInstance().getDefaultAvatar());
				}
			} else {
				if (ownAvatar != null) {
					viewholder.avatarView.setImageBitmap(ownAvatar);
				} else {
					viewholder.avatarView.setImageBitmap(AvatarCache.getInstance().getDefaultAvatar());
				}
			}
			// Mode 2 writes the 42 dp pixel size into the avatar's existing layout params.
			if (showHead == 2) {
				ViewGroup.LayoutParams layoutparams = viewholder.avatarView.getLayoutParams();
				layoutparams.height = avatarSize;
				layoutparams.width = avatarSize;
			}
		}

		// The checkbox state is reapplied on every bind because a recycled view still carries the
		// previous row's state.
		if (selectionMode) {
			viewholder.checkBox.setChecked(isSelected(Long.valueOf(smsMessage.getId())));
			viewholder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewholder.checkBox.setVisibility(View.GONE);
		}

		// Alpha 220 out of 255 lets the background show through the bubble.
		if (hasPortraitBg)
			viewholder.bubbleView.getBackground().setAlpha(220);

		if (smsMessage.type != 1) {
			// Outgoing status mapping: 32 shows the spinner, 64 a warning icon, -1 the ic_sms_s
			// icon, and any other value hides both. For status 32, a message dated 90 s ago shows
			// the spinner and one dated 150 s ago hides it. A date of 0 always shows it.
			if (smsMessage.status == 32) {
				// still sending: show the progress only during the first two minutes
				if (System.currentTimeMillis() - smsMessage.date < 120000L || smsMessage.date == 0L)
					viewholder.progressBar.setVisibility(View.VISIBLE);
				else
					viewholder.progressBar.setVisibility(View.GONE);
				viewholder.statusView.setVisibility(View.GONE);
			} else {
				viewholder.progressBar.setVisibility(View.GONE);
				viewholder.statusView.setVisibility(View.VISIBLE);
				if (smsMessage.status == 64)
					viewholder.statusView.setImageResource(R.drawable.ic_warning);
				else if (smsMessage.status == -1)
					viewholder.statusView.setImageResource(R.drawable.ic_sms_s);
				else
					viewholder.statusView.setVisibility(View.GONE);
			}
		}
		// Emotion codes in the body are turned into styled text before display.
		CharSequence text = EmotionParser.getInstance(activity).parse(smsMessage.body);

		viewholder.contentView.setTextSize(fontSize);
		viewholder.contentView.setText(text);
		// With no date, the time line shows the contact's display name instead, so such rows need
		// a contact set.
		if (smsMessage.date == 0L)
			viewholder.timeView.setText(smsMessage.getContact().getDisplayName());
		else
			viewholder.timeView.setText(smsMessage.getFormattedDate());

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// An id of -1 is ignored. Any other id equals the row position, as returned by getItemId.
		if (id == -1)
			return;
		SmsMessage smsMessage = getMessageAt((int) id);
		if (selectionMode) {
			// The row's checkbox is toggled first, and its new state decides whether the id is
			// added (only once) or removed.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.checkBox.toggle();
			Long messageId = smsMessage.getId();
			if (holder.checkBox.isChecked()) {
				if (isSelected(messageId) == false) {
					selectedIds.add(messageId);
				}
			} else {
				selectedIds.remove(messageId);
			}
			if (selectionListener != null) {
				selectionListener.onCountChanged(messages.size(), selectedIds.size());
			}
		} else if (smsMessage.status == 64) {
			view.showContextMenu();
		} else {
			// a second click within 300 ms shows the message enlarged in a dialog
			long clickTime = System.currentTimeMillis();
			// lastClickTime updates on every click. Clicks at 0, 250 and 500 ms therefore open the
			// dialog on the second and third. The first click after creation compares against 0
			// and never qualifies.
			if (clickTime - lastClickTime < 300L) {
				CharSequence text = EmotionParser.getInstance(activity).parse(smsMessage.getBody());
				View view1 = inflater.inflate(R.layout.dialog, null);
				TextView textView = (TextView) view1.findViewById(R.id.text);
				textView.setTextSize(24F);
				textView.setText(text);
				// The enlarged text uses a fixed size of 24, and the dialog closes on a touch
				// outside it.
				new AlertDialog.Builder(activity).setView(view1).show().setCanceledOnTouchOutside(true);
			}
			lastClickTime = clickTime;
		}
	}
}
