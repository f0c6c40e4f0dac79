/*
 * Feeds an ExpandableListView with buddies sorted into groups. The constructor splits each buddy's
 * semicolon-separated group ids into per-group child lists, puts a recent contacts group at the
 * front and adds an ungrouped group at the end. groups and childLists are parallel lists, so every
 * insert or removal must touch both at the same index. While the SIP client is online, presence
 * fills each buddy's status and an online group that updateOnline keeps current, and recent
 * contacts stay newest first, capped at 15. In checkable mode, child clicks and GroupCheckListener
 * share checkedBuddies and checkedGroupIds, and each change reports the new count to the
 * SelectionCountListener.
 */
package com.hy.minifetion.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.api.ClientHolder;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.emotion.EmotionParser;
import com.hy.minifetion.widget.DividerProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.fetion.core.SipcClient;
import net.fetion.core.model.Contact;

/**
 * @class BuddyListAdapter.java
 * @brief 联系人列表适配器
 * @detail 用于联系人列表显示
 */
public final class BuddyListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, DividerProvider {
    /**
     * Group headers as Cord objects, index-aligned with childLists; ids -1 (recent), -2 (online)
     * and -3 (ungrouped) mark the groups this adapter adds itself.
     */
    private ArrayList groups;
    /**
     * 每个分组对应的联系人列表，每个元素均为Buddy列表
     */
    private ArrayList childLists;
    /**
     * 在线联系人列表
     */
    private ArrayList onlineBuddies;
    /**
     * 被选择的联系人列表，用于当选择设置改变时记住选择项目
     */
    ArrayList checkedBuddies;
    /**
     * 被选择的分组列表，用于当选择设置改变时记住选择项目
     */
    ArrayList checkedGroupIds;
    /**
     * When true, rows and headers show checkboxes and clicks change the selection; setCheckable
     * switches it.
     */
    private boolean checkable;
    private boolean showNumber;
    /**
     * Taken from Preferences.isFetionApi(); when true, no presence is loaded here and getChildView
     * leaves the status icon as the layout has it.
     */
    private boolean statusHidden;
    private LayoutInflater inflater;
    /**
     * 自定义图像加载类
     */
    private AvatarCache imageLoader;
    /**
     * Position of the last expanded group, -1 for none; onGroupExpanded uses it to skip redrawing
     * the same header twice.
     */
    int lastExpandedGroup;
    /**
     * Static, so constructing any adapter replaces the time format used by every instance.
     */
    private static DateFormat timeFormat;
    private int theme;
    private List buddies;
    private int nameColor;
    private List recentBuddies;
    private View.OnTouchListener touchListener;
    /**
     * Signature text size in pixels, read from the first bound row and reused for emotion parsing;
     * 0 means it has not been read yet.
     */
    private int cachedTextSize;
    private int signatureColor;
    SelectionCountListener selectionListener;
    Context context;

    /**
     * The caller's groups are copied, so the recent and ungrouped groups added here leave the
     * passed list unchanged, while allBuddies is kept by reference.
     */
    public BuddyListAdapter(Context context, List groups, List allBuddies) {
        this.groups = new ArrayList();
        childLists = new ArrayList();
        checkedBuddies = new ArrayList();
        checkedGroupIds = new ArrayList();
        checkable = false;
        showNumber = false;
        statusHidden = Preferences.isFetionApi();
        imageLoader = AvatarCache.getInstance();
        lastExpandedGroup = -1;
        touchListener = new BuddyTouchListener(this);
        this.context = context;
        inflater = LayoutInflater.from(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        showNumber = Preferences.getPrefs().getBoolean("show_number", false);
        theme = Preferences.getTheme();
        buddies = allBuddies;
        nameColor = Preferences.getPrimaryTextColor();
        signatureColor = Preferences.getSecondaryTextColor();
        this.groups.addAll(groups);
        recentBuddies = new ArrayList();
        List ungrouped = new ArrayList();
        int size = groups.size();
        // One empty child list per caller group keeps index l of childLists matching group l until
        // the extra groups are inserted.
        for (int index = 0; index < size; index++)
            childLists.add(new ArrayList());

        Iterator iterator = allBuddies.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Buddy buddy = (Buddy)iterator.next();
            if (TextUtils.isEmpty(buddy.groupId))
                ungrouped.add(buddy);
            else
            {
                boolean grouped = false;
                // A buddy with group ids "3;7" joins the lists of groups 3 and 7; an id matching
                // no group is skipped, and if none match, the buddy goes to ungrouped.
                String groupIds[] = buddy.groupId.split(";");
                int count = groupIds.length;
                for (int k = 0; k < count; k++)
                {
                    String g = groupIds[k];
                    for (int l = 0; l < size; l++)
                    {
                        Cord grp = (Cord)groups.get(l);
                        if (!g.equals(String.valueOf(grp.id)))
                            continue;
                        ((List)childLists.get(l)).add(buddy);
                        grouped = true;
                        break;
                    }
                }
                if (!grouped)
                    ungrouped.add(buddy);
            }
            // Only buddies with a positive lastContact become recent contacts.
            if (buddy.lastContact > 0L)
                recentBuddies.add(buddy);
        } while (true);
        // The recent group is added whenever there are buddies, even if none has a lastContact.
        if (!allBuddies.isEmpty())
        {
            // Sorted newest first, so with 20 recent buddies subList(0, 15) keeps the 15 most
            // recent; subList returns a view backed by the sorted list.
            Collections.sort(recentBuddies, new ContactTimeComparator(this));
            if (recentBuddies.size() > 15)
                recentBuddies = recentBuddies.subList(0, 15);
            // Inserted at 0 after the caller groups are in place, which is why getChildView treats
            // position 0 as the recent group.
            this.groups.add(0, new Cord(-1, "最近联系人"));
            childLists.add(0, recentBuddies);
        }
        if (ungrouped.size() > 0)
        {
            this.groups.add(new Cord(-3, "未分组"));
            childLists.add(ungrouped);
        }
        // Runs last so ensureOnlineGroup finds the recent group at 0 and places the online group
        // at 1.
        loadStatuses();
    }

    /**
     * Theme 4 selects the dark expander icons and any other theme the light ones; the header text
     * is the group name plus its child count, such as "Friends (12)".
     */
    private void updateGroupView(View convertView, int groupPosition, boolean isExpanded) {
        ImageView groupIndicator = (ImageView)convertView.findViewById(R.id.group_indicator);
        if (isExpanded)
            groupIndicator.setImageResource(theme != 4 ? R.drawable.expander_open_light : R.drawable.expander_open_dark);
        else
            groupIndicator.setImageResource(theme != 4 ? R.drawable.expander_close_light : R.drawable.expander_close_dark);
        TextView groupName = (TextView)convertView.findViewById(R.id.name);
        Cord cord = getCord(groupPosition);
        int countBuddies = getChildrenCount(groupPosition);
        groupName.setText(new StringBuilder(String.valueOf(cord.name)).append(" (").append(countBuddies).append(")").toString());
        if (nameColor != 0)
            groupName.setTextColor(nameColor);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        if (checkable) {
            // A new listener on each bind ties the checkbox to the current position and Cord,
            // because header views are reused for other groups.
            checkBox.setOnClickListener(new GroupCheckListener(this, groupPosition, cord));
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isGroupChecked(Integer.valueOf(cord.id)));
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 好友未公开手机号码时询问是否申请公开
     */
    static void showPublicNumberDialog(BuddyListAdapter adapter, Buddy buddy) {
        new AlertDialog.Builder(adapter.context)
                .setTitle("申请公开手机号码")
                .setMessage("好友没有公开手机号码，是否申请公开手机号码?")
                .setPositiveButton(R.string.ok, new PublicNumberRequestListener(adapter, buddy))
                .setNegativeButton(R.string.cancel, null).show();
    }

    boolean isGroupChecked(Integer groupId) {
        return checkedGroupIds.contains(groupId);
    }

    /**
     * Matches by id rather than by object, so any Buddy object with the same id counts as checked.
     */
    boolean isBuddyChecked(Buddy buddy) {
        boolean checked = false;
        for (Iterator iterator = checkedBuddies.iterator(); iterator.hasNext();) {
            Buddy b = (Buddy)iterator.next();
            if (b.id == buddy.id)
                checked = true;
        }
        return checked;
    }

    /**
     * Works only while the client is online: each buddy found in the client's contact store gets
     * its presence status, and each positive status goes to updateOnline, which creates the online
     * group on demand.
     */
    private void loadStatuses() {
        if (!statusHidden) {
            SipcClient c = ClientHolder.client;
            if (c.isOnline()) {
                if (Preferences.isShowBuddyStatus())
                    ensureOnlineGroup();
                Iterator iterator = buddies.iterator();
                while (iterator.hasNext()) {
                    Buddy b = (Buddy)iterator.next();
                    Contact buddy = c.getContactStore().findContact(b.uri);
                    if (buddy != null) {
                        b.status = buddy.getPresence().getStatus();
                        if (b.status > 0)
                            updateOnline(b);
                    }
                }
            }
        }
    }

    public final Buddy getBuddy(int groupPosition, int childPosition) {
        return (Buddy)((List)childLists.get(groupPosition)).get(childPosition);
    }

    /**
     * All buddies the adapter was built from, each once.
     */
    public final List getBuddies() {
        return buddies;
    }

    /**
     * 获取最近联系人列表
     */
    public final List getRecentList() {
        return recentBuddies;
    }

    /**
     * 清除未读标记
     */
    public final void clearUnread(int uid) {
        // Only the recent list is searched and only the first buddy with that id is reset; the
        // list redraws even when nothing matches.
        Iterator iterator = recentBuddies.iterator();
        do {
            if (!iterator.hasNext())
                break;
            Buddy buddy = (Buddy)iterator.next();
            if (buddy.id == uid) {
                buddy.unreadCount = 0;
                break;
            }
        } while (true);
        notifyDataSetChanged();
    }

    @Override
    public final void onGroupExpanded(View view, int groupPosition) {
        // Redraws the header only when a different group expands, or always in checkable mode,
        // where checkbox state may have changed.
        if (lastExpandedGroup != groupPosition || checkable) {
            lastExpandedGroup = groupPosition;
            updateGroupView(view, groupPosition, true);
        }
    }

    public final void addRecentBuddy(Buddy buddy) {
        // updateOnline and the other recent-list methods lock the same list object, so these edits
        // do not interleave.
        synchronized (recentBuddies) {
            // remove uses equals, so a buddy already listed moves to the front instead of
            // appearing twice.
            recentBuddies.remove(buddy);
            recentBuddies.add(0, buddy);
            if (!statusHidden) {
                SipcClient c = ClientHolder.client;
                if (c.isOnline()) {
                    Contact b = c.getContactStore().findContact(buddy.uri);
                    if (b != null)
                        buddy.status = b.getPresence().getStatus();
                } else {
                    // When the client is offline, the status is cleared so the row shows no
                    // presence icon.
                    buddy.status = 0;
                }
            }
            // Each call adds at most one entry, so removing index 15 when a 16th arrives drops the
            // oldest and keeps 15.
            if (recentBuddies.size() > 15)
                recentBuddies.remove(15);
        }
        notifyDataSetChanged();
    }

    /**
     * Buddies contacted since the list was built (ContactStatusTask gave them a lastContact) join
     * the recent group, newest first.
     */
    public final void updateRecent() {
        // Unlike addRecentBuddy, this does not call notifyDataSetChanged, so the list redraws only
        // on the next notification; the while loop trims however many entries were added.
        synchronized (recentBuddies) {
            for (Object buddy : buddies) {
                if (((Buddy) buddy).lastContact > 0L && !recentBuddies.contains(buddy))
                    recentBuddies.add(buddy);
            }
            Collections.sort(recentBuddies, new ContactTimeComparator(this));
            while (recentBuddies.size() > 15)
                recentBuddies.remove(15);
        }
    }

    public final void setSelectionListener(SelectionCountListener l) {
        selectionListener = l;
    }

    /**
     * Reports the current count at once so the listener matches the kept selection, and resets
     * lastExpandedGroup so the next expansion redraws its header.
     */
    public final void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (selectionListener != null)
            selectionListener.onCountChanged(checkedBuddies.size());
        notifyDataSetChanged();
        lastExpandedGroup = -1;
    }

    public final List getChildList(int groupPosition) {
        return (List)childLists.get(groupPosition);
    }

    public final void clearRecent() {
        synchronized (recentBuddies) {
            recentBuddies.clear();
        }
        notifyDataSetChanged();
    }

    public final void removeRecent(Buddy buddy) {
        synchronized (recentBuddies) {
            recentBuddies.remove(buddy);
        }
        notifyDataSetChanged();
    }

    public final Cord getCord(int groupPosition) {
        return (Cord)groups.get(groupPosition);
    }

    /**
     * The online group goes right after the recent group (index 1), or to index 0 when there is
     * no recent group. Does nothing if the online group exists or there are no groups.
     */
    public final void ensureOnlineGroup() {
        if (onlineBuddies == null && !groups.isEmpty()) {
            Cord cord = new Cord(-2, "在线好友");
            onlineBuddies = new ArrayList();
            // Right after the recent group, or first when there is none.
            int index = getCord(0).id == -1 ? 1 : 0;
            groups.add(index, cord);
            childLists.add(index, onlineBuddies);
        }
    }

    /**
     * Adds an online buddy, updates its stored status, or removes it when status is 0 or below
     * (an offline buddy not listed is not added). The
     * recent entry with the same id gets the same status.
     */
    public final void updateOnline(Buddy buddy) {
        ensureOnlineGroup();
        synchronized (onlineBuddies) {
            int index = onlineBuddies.indexOf(buddy);
            if (index != -1) {
                if (buddy.status > 0)
                    ((Buddy)onlineBuddies.get(index)).status = buddy.status;
                else
                    onlineBuddies.remove(index);
            } else if (buddy.status > 0) {
                onlineBuddies.add(buddy);
            }
        }
        // Only the first recent entry with this id is updated; matching by id also reaches a
        // distinct Buddy object kept in the recent list.
        synchronized (recentBuddies) {
            for (Iterator iterator = recentBuddies.iterator(); iterator.hasNext();) {
                Buddy recent = (Buddy)iterator.next();
                if (recent.id == buddy.id) {
                    recent.status = buddy.status;
                    break;
                }
            }
        }
        return;
    }

    /**
     * Resets every online and recent status to 0, then removes the online group added by
     * ensureOnlineGroup.
     */
    public final void removeOnlineGroup() {
        // Does nothing when there is no online group, so repeated calls are harmless.
        if (onlineBuddies != null) {
            synchronized (onlineBuddies) {
                for (Iterator onlineIterator = onlineBuddies.iterator(); onlineIterator.hasNext();)
                    ((Buddy)onlineIterator.next()).status = 0;

                for (Iterator recentIterator = recentBuddies.iterator(); recentIterator.hasNext();)
                    ((Buddy)recentIterator.next()).status = 0;

                int index = 0;
                // The online group is found by list identity, not a fixed index, because it sits
                // at 0 or 1 depending on whether the recent group exists.
                while (childLists.get(index) != onlineBuddies)
                    index++;
                groups.remove(index);
                childLists.remove(index);
                // Reset to null so a later ensureOnlineGroup builds a fresh group.
                onlineBuddies = null;
            }
        }
    }

    public final ArrayList getCheckedBuddies() {
        return checkedBuddies;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final View createDividerView() {
        // Reuses the group header layout with its divider shown, giving a separator that looks
        // like the headers.
        View view = inflater.inflate(R.layout.cord, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);
        final int[] attrs = new int[] {
            android.R.attr.windowBackground
        };
        // Reads the theme's window background so the divider blends with the screen; the
        // TypedArray is recycled once the drawable is taken.
        TypedArray a = context.obtainStyledAttributes(attrs);
        // setBackground exists only from API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(a.getDrawable(0));
        } else {
            view.setBackgroundDrawable(a.getDrawable(0));
        }
        a.recycle();
        return view;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getBuddy(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return getBuddy(groupPosition, childPosition).id;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BuddyViewHolder bvh;
        // Holder pattern: a new row caches its child views and applies the colors once in a
        // BuddyViewHolder tag, and recycled rows reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.buddy_item, null);
            bvh = new BuddyViewHolder();
            bvh.name = (TextView)convertView.findViewById(R.id.name);
            bvh.number = (TextView)convertView.findViewById(R.id.number);
            bvh.signature = (TextView)convertView.findViewById(R.id.impresa);
            bvh.unreadCount = (TextView)convertView.findViewById(R.id.unreadCount);
            bvh.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            bvh.avatar = (ImageView)convertView.findViewById(R.id.head);
            bvh.statusIcon = (ImageView)convertView.findViewById(R.id.status);
            if (nameColor != 0)
                bvh.name.setTextColor(nameColor);
            if (signatureColor != 0) {
                bvh.signature.setTextColor(signatureColor);
                bvh.number.setTextColor(signatureColor);
            }
            convertView.setTag(bvh);
        } else {
            bvh = (BuddyViewHolder)convertView.getTag();
        }
        Buddy buddy = getBuddy(groupPosition, childPosition);
        bvh.name.setText(buddy.getDisplayName());
        // Position 0 is the recent group, whose number field shows the last contact time instead
        // of a phone number.
        if (groupPosition == 0) {
            Date date = new Date(buddy.lastContact);
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int thisYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            int msgDate = calendar.get(Calendar.DAY_OF_YEAR);
            boolean sameYear = calendar.get(Calendar.YEAR) == thisYear;
            // A contact from today shows the time, and one from the day before in the same year
            // shows the yesterday label. Anything older shows the month and day, with 1 added to
            // Calendar.MONTH because it counts from 0. A contact on December 31 seen on January 1
            // falls to the month-day form because the years differ.
            if (sameYear && msgDate == today)
                bvh.number.setText(timeFormat.format(date));
            else
                if (sameYear && msgDate == today - 1)
                    bvh.number.setText("昨天");
                else
                    bvh.number.setText((new StringBuilder()).append(calendar.get(Calendar.MONTH) + 1).append("\u6708").append(calendar.get(Calendar.DAY_OF_MONTH)).append("\u65E5").toString());
        } else
        if (showNumber)
            bvh.number.setText(buddy.getNumber());
        else
            bvh.number.setText(null);
        if (groupPosition == 0) {
            // Recent rows show the nickname, or the impresa when the nickname is empty, parsed by
            // EmotionParser at the cached text size; other groups show the raw impresa.
            String text = TextUtils.isEmpty(buddy.nickname) ? buddy.impresa : buddy.nickname;
            if (cachedTextSize == 0)
                cachedTextSize = (int)bvh.signature.getTextSize();
            CharSequence content = EmotionParser.getInstance(context).parse(text, cachedTextSize);
            bvh.signature.setText(content);
        } else {
            bvh.signature.setText(buddy.impresa);
        }
        // The unread badge appears only in the recent group; tagging it with the Buddy tells the
        // shared touch listener which row was touched.
        if (buddy.unreadCount > 0 && groupPosition == 0)
        {
            bvh.unreadCount.setText(Integer.toString(buddy.unreadCount));
            bvh.unreadCount.setVisibility(View.VISIBLE);
            bvh.unreadCount.setTag(buddy);
            bvh.unreadCount.setOnTouchListener(touchListener);
        } else
        {
            bvh.unreadCount.setVisibility(View.GONE);
        }
        // AvatarCache loads the avatar into this ImageView; its load tasks check staleness before
        // and after decoding, so a recycled row does not receive an old image.
        imageLoader.load(buddy, bvh.avatar);
        bvh.avatar.setOnClickListener(new HeadClickListener(this, buddy));
        if (!statusHidden)
        {
            bvh.statusIcon.setVisibility(View.VISIBLE);
            // Status 400 shows the online icon, 600 busy and 100 away; any other value, including
            // 0, hides the icon.
            if (buddy.status == 400)
                bvh.statusIcon.setImageResource(R.drawable.status_online);
            else
            if (buddy.status == 600)
                bvh.statusIcon.setImageResource(R.drawable.status_busy);
            else
            if (buddy.status == 100)
                bvh.statusIcon.setImageResource(R.drawable.status_away);
            else
                bvh.statusIcon.setVisibility(View.GONE);
        }
        if (checkable)
        {
            bvh.checkBox.setChecked(isBuddyChecked(buddy));
            bvh.checkBox.setVisibility(View.VISIBLE);
        } else
        {
            bvh.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((List)childLists.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getCord(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return ((Cord)groups.get(groupPosition)).id;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cord, null);
        updateGroupView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    /**
     * Ids are Cord.id for groups and Buddy.id for children, so a buddy listed in several groups
     * carries the same id in each.
     */
    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Buddy buddy = getBuddy(groupPosition, childPosition);
        BuddyViewHolder bvh = (BuddyViewHolder)v.getTag();
        CheckBox checkBox = bvh.checkBox;
        // Toggles the row's checkbox first, then brings checkedBuddies in line with its new state;
        // returning true consumes the click.
        checkBox.toggle();
        if (checkBox.isChecked()) {
            if (!isBuddyChecked(buddy))
                checkedBuddies.add(buddy);
        } else {
            checkedBuddies.remove(buddy);
        }
        // Recomputes the group's check: with 3 children, checking the third while the other two
        // are checked adds the group id, and unchecking any one removes it.
        boolean match = true;
        Cord cord = getCord(groupPosition);
        List childList = getChildList(groupPosition);
        for (Iterator iterator = childList.iterator(); iterator.hasNext();) {
            Buddy b = (Buddy)iterator.next();
            if (!isBuddyChecked(b)) {
                match = false;
                checkedGroupIds.remove(Integer.valueOf(cord.id));
                break;
            }
        }
        if (match && !isGroupChecked(Integer.valueOf(cord.id)))
            checkedGroupIds.add(Integer.valueOf(cord.id));
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onCountChanged(checkedBuddies.size());
        return true;
    }
 }
