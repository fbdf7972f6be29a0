/*
 * Builds the rows of a conversation list from chat conversations, paired by position with a list
 * of student detail maps. For each row, getView inflates a fresh layout through createItemView,
 * which fills the shared holder field. It then checks whether the conversation's user name matches
 * a group id. A group row takes its title and up to five avatars from JSON stored as the group
 * name, while a single row takes nickname, picture and phone from the student map at the same
 * index. A tap on a single row opens the chat screen, and a long press calls showDeleteDialog,
 * which deletes the conversation and removes the matching entries from both lists so their indices
 * stay aligned.
 */
package com.talnetra.luoyang.tianxia.teacherapp.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.CircleImageView;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ChatActivity;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ImageLoader;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.SmileUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 会话列表适配器
 */
@SuppressLint("InflateParams")
public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows in display order; entry i lines up with userInfos entry i, which getView, the row click
     * and the delete action all rely on.
     */
    private List<EMConversation> conversations;

    private ImageLoader imageLoader;
    /**
     * Replaced at the start of each getView call before createItemView fills it, so it only
     * describes the row being built at that moment.
     */
    ViewHolder holder;
    BitmapUtils bitmapUtils;
    /**
     * These per-row values are overwritten during getView for each single conversation and carry
     * no meaning between calls.
     */
    String userName;
    String nickname = "aaa";
    String picUrl;
    String phone;

    /**
     * One map per conversation row, read through the keys nickname, pic and phone; it may be
     * shorter than conversations, which getView and the row click both check before indexing it.
     */
    private List<HashMap<String, String>> userInfos;

    @SuppressLint("SdCardPath")
    public ConversationAdapter(Context ctx, List<EMConversation> conversationList, List<HashMap<String, String>> user_infos) {
        context = ctx;
        conversations = conversationList;
        userInfos = user_infos;
        inflater = LayoutInflater.from(ctx);
        // Used only by loadAvatar, built with the context and the local directory path given here.
        imageLoader = new ImageLoader(ctx, "/sdcard/fanxin/");
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    public EMConversation getConversation(int position) {
        return conversations.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down by one for every row after a deleted
        // one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated view are made for every row; convertView is not
        // reused, so no state leaks between rows.
        holder = new ViewHolder();
        View view = createItemView();
        final EMConversation conversation = getConversation(position);
        userName = conversation.getUserName();
        // A conversation counts as a group when its user name equals some known group id; the loop
        // stops at the first match.
        List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
        boolean isGroup = false;
        String[] avatars = new String[5];
        String groupName = "";
        for (EMGroup emGroup : allGroups) {
            if (emGroup.getGroupId().equals(userName)) {
                isGroup = true;
                // The group name field holds JSON with a groupname string and a jsonArray of
                // members, each carrying avatar and nick strings.
                JSONObject jsonObject = JSONObject.parseObject(emGroup.getGroupName());
                JSONArray jsonArray = jsonObject.getJSONArray("jsonArray");
                groupName = jsonObject.getString("groupname");
                int numbers = jsonArray.size();
                String memberNames = "";
                // With six members A to F: i=0 gives A, i=1 to 3 append with the 、 separator
                // giving A、B、C、D, i=4 appends 。。。, and i=5 adds nothing; avatars receive members 0
                // to 4 only.
                for (int i = 0; i < numbers; i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    if (i<5) {
                        avatars[i] = json.getString("avatar");
                        Log.e("avatars[i]----->>>",avatars[i]);
                    }
                    if (i==0) {
                        memberNames = json.getString("nick");
                    }else if (i<4) {
                        memberNames = memberNames + "、" + json.getString("nick");
                    }else if (i==4) {
                        memberNames = memberNames + "。。。";
                    }
                }

                // A group whose stored name is 未命名 is titled by the joined member names instead.
                if (groupName.equals("未命名")) {
                    groupName = memberNames;
                }
                break;
            }
        }
        if (!isGroup) {
            holder.avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            // Details are matched to rows by position, so userInfos must be kept in the same order
            // as conversations.
            if (position < userInfos.size()) {
                nickname = userInfos.get(position).get("nickname");
                picUrl = userInfos.get(position).get("pic");
                phone = userInfos.get(position).get("phone");
            } else {
                // No student details for this row (yet): it shows the conversation's phone.
                nickname = ""; picUrl = ""; phone = userName;
            }
            conversation.getLastMessage();
            // A blank nickname makes the title the phone wrapped in the 咨询 label; a row without
            // details has an empty nickname and shows the conversation's user name this way.
            if (nickname.equals("")) {
                holder.nameView.setText("咨询（" + phone + "）");
            } else {
                holder.nameView.setText(nickname);
            }
            // A new BitmapUtils is created per row and loads picUrl into the round avatar view.
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(holder.avatarView, picUrl);
        }

        // The unread badge is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // row.
        if (conversation.getUnreadMsgCount() > 0) {
            // 显示与此用户的消息未读数
            holder.unreadView.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }

        // A conversation with no messages leaves the content, time and failure views as the layout
        // defines them.
        if (conversation.getMsgCount() != 0) {
            // 把最后一条消息的内容作为item的message内容
            EMMessage lastMessage = conversation.getLastMessage();
            holder.contentView.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)),
                    TextView.BufferType.SPANNABLE);

            holder.timeView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // The failure icon shows only for an outgoing message whose status is FAIL; received
            // messages never show it.
            if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
        }
        // Copied into final locals so the anonymous listeners below can capture them.
        final boolean isGroupFinal = isGroup;
        final String groupNameFinal = groupName;

        RelativeLayout re_sub = (RelativeLayout) view.findViewById(R.id.re_parent);

        re_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A group has no single chat, and a row whose student details have not come yet opens none.
                if (isGroupFinal || position >= userInfos.size()) return;
                Intent intent = new Intent(context, ChatActivity.class);// 单聊
                // The student's picture goes to the chat screen through the stuPic preferences
                // file, not the intent; commit writes it before the activity starts.
                SharedPreferences spf = context.getSharedPreferences("stuPic", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("stuPic",userInfos.get(position).get("pic"));
                editor.commit();
                intent.putExtra("userId", userInfos.get(position).get("phone"));
                // A blank nickname is replaced by 学员 followed by the phone, so the chat screen
                // always gets a non-empty nick.
                if (userInfos.get(position).get("nickname").equals("")) {
                    intent.putExtra("userNick", "学员"+userInfos.get(position).get("phone"));
                } else {
                    intent.putExtra("userNick", userInfos.get(position).get("nickname"));
                }
                context.startActivity(intent);
            }
        });

        re_sub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Single chats pass an empty name; group rows pass the title resolved above.
                String groupName = "";
                if(isGroupFinal){
                    groupName = groupNameFinal;
                }
                showDeleteDialog(groupName, conversation);
                return true;
            }
        });
        return view;
    }

    /**
     * 加载列表项布局并绑定控件到holder
     */
    private View createItemView() {
        // Writes the found views into whichever holder is current, so getView must create its new
        // holder before calling this.
        View view = inflater.inflate(R.layout.item_conversation_single, null, false);

        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.unreadView = (TextView) view.findViewById(R.id.tv_unread);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);

        holder.stateView = (ImageView) view.findViewById(R.id.msg_state);
        return view;
    }

    /**
     * Tags the view with the built URL so that the asynchronous callback applies a bitmap only if
     * the view still carries that same tag; a bitmap returned at once is set directly.
     */
    private void loadAvatar(ImageView img, String mContent) {
        String url = "http://203.0.113.10/fanxin/upload/" + mContent;
        img.setTag(url);
        if (url != null && !url.equals("")) {
            Bitmap bitmap = imageLoader.loadImage(img, url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(ImageView v, Bitmap bitmap) {
                    if (v.getTag() == url) {
                        v.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 获取消息摘要
     */
    private String getMessageDigest(EMMessage message, Context context) {
        // A received location returns at once with the sender formatted into its string; the other
        // known types set digest and break to the common return; an unknown type logs to stderr
        // and yields an empty string.
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = String.format(getResString(context, R.string.location_recv), message.getFrom());
                    return digest;
                } else {
                    digest = getResString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                digest = getResString(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                digest = getResString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getResString(context, R.string.video);
                break;
            case TXT: // 文本消息
                // A text message flagged is_voice_call gets the voice-call label put before its
                // body; without the attribute it defaults to false and shows the plain body.
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getResString(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            case FILE: // 普通文件消息
                digest = getResString(context, R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Holds the row views looked up by createItemView for the row being built.
     */
    private static class ViewHolder {
        /**
         * 和谁的聊天记录
         */
        TextView nameView;

        /**
         * 消息未读数
         */
        TextView unreadView;

        /**
         * 最后一条消息的内容
         */
        TextView contentView;

        /**
         * 最后一条消息的时间
         */
        TextView timeView;

        /**
         * 用户头像
         */
        CircleImageView avatarView;

        ImageView iconOne;
        ImageView iconTwo;
        ImageView iconThree;
        ImageView iconFour;
        ImageView iconFive;

        ImageView stateView;
    }


    /**
     * Shows the dialog first and then swaps its window content for the custom alert layout;
     * tv_content1 and tv_content3 only close it, and tv_content2 deletes.
     */
    private void showDeleteDialog(String s,final EMConversation emmConversation) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        title.setText("是否删除此会话及聊天？");
        TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
        emmConversation.getUserName();

        tv_content1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
        tv_content2.setText("确定");
        tv_content2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the conversation from the chat manager, passing whether it is a group.
                EMChatManager.getInstance().deleteConversation(emmConversation.getUserName(), emmConversation.isGroup());
                // The row and its student entry leave the list at once.
                int index = conversations.indexOf(emmConversation);
                conversations.remove(index);
                if (index < userInfos.size()) userInfos.remove(index);
                notifyDataSetChanged();
                dialog.cancel();
            }
        });
        TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
        tv_content3.setText("取消");
        tv_content3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
