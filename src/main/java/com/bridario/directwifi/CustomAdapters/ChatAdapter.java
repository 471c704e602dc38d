/*
 * Binds a chat list that shows this peer's stored ChatDetails rows first, loaded once in the
 * constructor, followed by the live Message list handed in by the caller. getCount adds the two
 * sizes, and getView compares the position with the stored count to choose the source, subtracting
 * that count to index the live list. Each row reuses one CacheView holder: disableAllMediaViews
 * resets it, then enableTextView and one media branch show what the item holds. Taps play audio
 * through MediaPlayer or start PlayVideoActivity or ViewImageActivity, and the static bitmap field
 * carries the tapped image. mapThumb keeps decoded bitmaps across binds.
 */
package com.bridario.directwifi.CustomAdapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.PlayVideoActivity;
import com.bridario.directwifi.R;
import com.bridario.directwifi.ViewImageActivity;
import com.bridario.directwifi.models.ChatDetails;
import com.bridario.directwifi.util.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every row is built from the chat_row layout, and the stored rows always come before the live
 * messages in list order.
 */
public class ChatAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes to this list show up once the list view asks
     * for a count or a row again.
     */
    private List<Message> listMessage;
    /**
     * Filled only by the constructor's query, so rows saved after the adapter is built do not
     * appear until a new adapter is made.
     */
    private List<ChatDetails> chatDetails;

    private Context mContext;

    /**
     * Image and drawing tap handlers assign this just before starting ViewImageActivity. Because
     * it is static, every adapter instance shares it, and it holds only the most recently tapped
     * image.
     */
    public static Bitmap bitmap;
    /**
     * Keys are file names for images and drawings and file paths for videos. Nothing in this class
     * removes an entry, so a bitmap decoded once is reused on every later bind of the same key.
     */
    private HashMap<String, Bitmap> mapThumb;

    /**
     * Used only by playMp3 for stored audio rows. Live audio and mp3 file rows create their own
     * player on each tap.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * The SDK is initialised here because playMp3 later writes its temp file into
     * FacebookSdk.getCacheDir().
     */
    public ChatAdapter(Context mContext, List<Message> listMessage, List<ChatDetails> chatDetail) {

        FacebookSdk.sdkInitialize(mContext);
        this.listMessage = listMessage;
        List<ChatDetails> chatContactDetails = new ArrayList<ChatDetails>();
        try {
            // This peer's rows whose status is "a" or "u".
            chatContactDetails = DatabaseManager.getInstance().getChatDetailsDao()
                    .queryBuilder()
                    .where()
                    .eq("device_address", Global.getInstance().device_address_id)
                    .and()
                    .in("status", "a", "u")
                    .query();
        } catch (RuntimeException | SQLException e) {
            // a failed query leaves chatDetails empty, so only the live messages show
        }
        // The query result is non-null here, whether it succeeded or failed, so getView can call
        // chatDetails.size() without a null check.
        this.chatDetails = chatContactDetails;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
        // Starts empty for each adapter, so thumbnails are decoded again after the adapter is
        // rebuilt.
        mapThumb = new HashMap<String, Bitmap>();
    }

    /**
     * MediaPlayer cannot play a raw byte array directly, so the bytes go to a temp file and the
     * player reads them through its file descriptor. Because the player is shared, the reset below
     * stops any clip already playing before the new one is loaded.
     */
    private void playMp3(byte[] mp3SoundByteArray) {
        try {
            // create temp file that will hold byte array
            File tempMp3 = File.createTempFile("kurchina", "mp3", FacebookSdk.getCacheDir());
            // The file is removed once the player holds it, or else when the VM exits.
            tempMp3.deleteOnExit();
            // The stream must be closed before the file is reopened for reading, so that every
            // byte is flushed to disk.
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();

            // reuse the shared media player
            mediaPlayer.reset();

            FileInputStream fis = new FileInputStream(tempMp3);
            // The player takes its own hold on the descriptor, which is why the stream can be
            // closed and the file deleted on the next lines while playback still works.
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();
            // prepare() runs synchronously on the calling thread, here the UI thread from a click,
            // until the clip is ready.
            mediaPlayer.prepare();

            // start() returns at once and playback continues in the background. A later tap on any
            // stored audio row resets this same player and cuts the current clip short.
            mediaPlayer.start();

        } catch (IOException ex) {
            // Only IOException is handled here. The tap simply produces no sound, and the stack
            // trace is printed.
            ex.toString();
            ex.printStackTrace();
        }

    }

    /**
     * Example: 3 stored rows and 5 live messages give 8 rows. Positions 0 to 2 are stored rows and
     * 3 to 7 are messages. listMessage must be non-null in every branch.
     */
    @Override
    public int getCount() {
        if (chatDetails != null) {
            if (chatDetails.size() > 0)
                return (chatDetails.size() + listMessage.size());
            else
                return listMessage.size();
        } else {
            return listMessage.size();
        }
    }

    /**
     * Returns the position itself, not a Message or ChatDetails, so callers must look items up in
     * the lists themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids equal positions, so an id names a different item after the lists change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Writes the stored video bytes to a file on external storage and opens PlayVideoActivity on
     * it. Every call overwrites the same file, so only one such video exists on disk at a time.
     */
    public void videoplay(byte[] vidplay) {
        FileOutputStream fos = null;

        // Each folder is created with mkdir, not mkdirs, so the parent must be made first, which
        // is why the steps run in this order.
        File saveDir = new File(Environment.getExternalStorageDirectory() + "/Directwifi");
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File videoSaveDir = new File(saveDir + "/video");
        if (!videoSaveDir.exists()) {
            videoSaveDir.mkdir();
        }

        // videoSaveDir + "" gives the folder path with no trailing separator. Appending
        // "video.mp4" therefore yields <external>/Directwifi/videovideo.mp4, inside Directwifi
        // beside the video folder.
        String path = videoSaveDir + "";
        try {
            fos = new FileOutputStream(path + "video.mp4");
            fos.write(vidplay);
            fos.close();
            // The activity is started only if the write succeeds. An IOException skips the launch
            // and prints the trace.
            Intent it=new Intent(mContext,PlayVideoActivity.class);
            it.putExtra("filePath", path+"video.mp4");
            mContext.startActivity(it);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes to the same file as videoplay and returns its path so a thumbnail can be read from
     * it. The path is returned even when the write fails, and that file may then hold older bytes
     * or not exist at all.
     */
    public String videoimage(byte[] vidplay) {
        FileOutputStream fos = null;

        File saveDir = new File(Environment.getExternalStorageDirectory() + "/Directwifi");
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File videoSaveDir = new File(saveDir + "/video");
        if (!videoSaveDir.exists()) {
            videoSaveDir.mkdir();
        }

        String path = videoSaveDir + "";
        try {
            fos = new FileOutputStream(path + "video.mp4");
            fos.write(vidplay);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return path + "video.mp4";
    }

    /**
     * Positions below chatDetails.size() bind a stored row. Every other position binds
     * listMessage.get(position - chatDetails.size()), and both kinds share the same holder layout.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View vi = view;
        CacheView cv = null;

        if (chatDetails.size() > position) {
            final ChatDetails chatDetail = chatDetails.get(position);

            // A null view means nothing is recycled, so a row is inflated and its child views are
            // looked up once. A recycled view brings back its holder through getTag.
            if (view == null) {

                cv = new CacheView();
                vi = inflater.inflate(R.layout.chat_row, null);
                cv.chatName = (TextView) vi.findViewById(R.id.chatName);
                cv.text = (TextView) vi.findViewById(R.id.text);
                cv.image = (ImageView) vi.findViewById(R.id.image);
                cv.relativeLayout = (RelativeLayout) vi.findViewById(R.id.relativeLayout);
                cv.audioPlayer = (ImageView) vi.findViewById(R.id.playAudio);
                cv.videoPlayer = (ImageView) vi.findViewById(R.id.playVideo);
                cv.fileSaved=(TextView)vi.findViewById(R.id.fileSaved);
                cv.videoPlayerButton=(ImageView)vi.findViewById(R.id.buttonPlayVideo);
                cv.fileSavedIcon=(ImageView)vi.findViewById(R.id.file_attached_icon);

                vi.setTag(cv);
            } else {
                cv = (CacheView) vi.getTag();
            }
            cv.chatName.setText(chatDetail.getMessage());
            // The holder is stored on the name view so its long-click listener can find the holder
            // from the view alone.
            cv.chatName.setTag(cv);

            // A "from" row with status "u" gets the green bubble, any other "from" row gets the
            // "mine" bubble, and every other chat type gets the plain bubble. getChattype and
            // getStatus must be non-null.
            if (chatDetail.getChattype().equals("from")) {
                if (chatDetail.getChattype().equals("from") && chatDetail.getStatus().equals("u")) {
                    Log.d("ChatAdapter", "Old Message" + chatDetail.getMessage());
                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.green_chat_bubble));
                } else {
                    Log.d("ChatAdapter", "Old Message" + chatDetail.getMessage());
                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble_mine));
                }
            } else {
                Log.d("ChatAdapter", "Old Message" + chatDetail.getMessage());
                cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble));
            }

            // This must run before enableTextView, because it hides relativeLayout and
            // enableTextView is what shows it again.
            disableAllMediaViews(cv);

            enableTextView(cv, chatDetail.getMessage());

            // Only the first non-null byte array, checked in the order image, drawing, audio,
            // video, file, decides which media view this row shows.
            if(chatDetail.getImageBytes()!=null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(chatDetail.getImageBytes(), 0, chatDetail.getImageBytes().length);

                cv.image.setVisibility(View.VISIBLE);
                // Both sides are scaled to exactly 500 pixels whatever the source aspect ratio.
                // Passing false turns off filtering.
                cv.image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 500, 500, false));
            } else if(chatDetail.getDrawingBytes()!=null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(chatDetail.getDrawingBytes(), 0, chatDetail.getDrawingBytes().length);

                cv.image.setVisibility(View.VISIBLE);
                cv.image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 500, 500, false));

            } else if(chatDetail.getAudioBytes()!=null) {

                // The click hands this row's bytes to playMp3, which plays them through the shared
                // player.
                cv.audioPlayer.setVisibility(View.VISIBLE);

                cv.audioPlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playMp3(chatDetail.getAudioBytes());
                    }
                });
            } else if(chatDetail.getVideoBytes()!=null) {
                enableTextView(cv,chatDetail.getMessage());
                cv.videoPlayer.setVisibility(View.VISIBLE);
                cv.videoPlayerButton.setVisibility(View.VISIBLE);
                // The file is written again from this row's bytes every time the row binds, and
                // the thumbnail is read from it straight away.
                String vidoPath= videoimage(chatDetail.getVideoBytes());
                Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(vidoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                // Every stored video maps to the same key, the one shared file path, so each bind
                // replaces the cached thumbnail and no cache lookup happens first.
                mapThumb.put(vidoPath,myBitmap);
                cv.videoPlayer.setImageBitmap(mapThumb.get(vidoPath));
                // Both the thumbnail and the play button call videoplay, which rewrites the shared
                // file from this row's bytes before launching, so the player gets this row's video
                // even if another row bound later.
                cv.videoPlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoplay(chatDetail.getVideoBytes());



                    }
                });
                cv.videoPlayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoplay(chatDetail.getVideoBytes());
                    }
                });
            } else if(chatDetail.getFileBytes()!=null) {
                // Only the icon and label are made visible. No tap action is set, and
                // disableAllMediaViews has already cleared the icon's listener.
                enableTextView(cv, chatDetail.getMessage());
                cv.fileSavedIcon.setVisibility(View.VISIBLE);
                cv.fileSaved.setVisibility(View.VISIBLE);
            }

        } else {

            // Example: with 3 stored rows, position 4 gives updatedPos 1, the second live message.
            final int updatedPos = position - chatDetails.size();

            final Message mes = listMessage.get(updatedPos);
            final int messageType = mes.getmType();


            if (view == null) {

                cv = new CacheView();
                vi = inflater.inflate(R.layout.chat_row, null);
                cv.chatName = (TextView) vi.findViewById(R.id.chatName);
                cv.text = (TextView) vi.findViewById(R.id.text);
                cv.image = (ImageView) vi.findViewById(R.id.image);
                cv.relativeLayout = (RelativeLayout) vi.findViewById(R.id.relativeLayout);
                cv.audioPlayer = (ImageView) vi.findViewById(R.id.playAudio);
                cv.videoPlayer = (ImageView) vi.findViewById(R.id.playVideo);
                cv.fileSaved=(TextView)vi.findViewById(R.id.fileSaved);
                cv.videoPlayerButton=(ImageView)vi.findViewById(R.id.buttonPlayVideo);
                cv.fileSavedIcon=(ImageView)vi.findViewById(R.id.file_attached_icon);

                vi.setTag(cv);
            } else {
                cv = (CacheView) vi.getTag();
            }
            // The name is what the long-click below passes to talkTo.
            cv.chatName.setText(listMessage.get(updatedPos).getChatName());
            cv.chatName.setTag(cv);
            // mContext must be a ChatActivity, or the cast in this listener throws when the user
            // long-presses.
            cv.chatName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CacheView cv = (CacheView) view.getTag();

                    ((ChatActivity) mContext).talkTo((String) cv.chatName.getText());
                    return true;
                }
            });

            // A message with no detail row, or one whose status is unknown, keeps the plain bubble
            // that a new row has.
            cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble));
            // These queries run on each bind of a live row, on the UI thread.
            try {
                // If a contact row exists whose requestedDeviceAddress is the current peer,
                // details are matched by contactId. Otherwise they are matched by device_address.
                // In both cases originMessage must equal this message's text.
                if (DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query().size() > 0) {

                    List<ChatDetails> listChatDetails = DatabaseManager.getInstance().getChatDetailsDao().queryBuilder().where().eq("contactId", Global.getInstance().contactId).and().eq("originMessage", listMessage.get(updatedPos).getmText()).query();
                    if (listChatDetails.size() > 0) {
                        // Every matching row is applied in turn, so the last match decides the
                        // background.
                        for (ChatDetails chatDetails : listChatDetails) {
                            String chatstatus = chatDetails.getStatus();
                            // Only outgoing messages take their color from the status. Incoming
                            // ones always get the plain bubble.
                            if (listMessage.get(updatedPos).isMine()) {

                                // "u" and "au" give green, and "a" and "aa" give the "mine"
                                // bubble. Any other status keeps the bubble set above.
                                if (chatstatus.equals("u")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.green_chat_bubble));
                                } else if (chatstatus.equals("a")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble_mine));
                                } else if (chatstatus.equals("au")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.green_chat_bubble));
                                } else if (chatstatus.equals("aa")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble_mine));
                                }
                            } else {

                                cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble));
                            }

                            enableTextView(cv, chatDetails.getMessage());
                        }
                    }

                } else {

                    // This is the same status mapping as above, but the detail rows are matched on
                    // the peer's device address instead of the contact id.
                    List<ChatDetails> listChatDetails = DatabaseManager.getInstance().getChatDetailsDao().queryBuilder().where().eq("device_address", Global.getInstance().device_address_id).and().eq("originMessage", listMessage.get(updatedPos).getmText()).query();
                    if (listChatDetails.size() > 0) {
                        for (ChatDetails chatDetails : listChatDetails) {
                            String chatstatus = chatDetails.getStatus();
                            if (listMessage.get(updatedPos).isMine()) {

                                if (chatstatus.equals("u")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.green_chat_bubble));
                                } else if (chatstatus.equals("a")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble_mine));
                                } else if (chatstatus.equals("au")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.green_chat_bubble));
                                } else if (chatstatus.equals("aa")) {
                                    cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble_mine));
                                }
                            } else {
                                cv.relativeLayout.setBackground(vi.getResources().getDrawable(R.drawable.chat_bubble));
                            }

                            enableTextView(cv, chatDetails.getMessage());
                        }
                    }

                }


                // Only visibility and two listeners are reset here. The background chosen above
                // stays, and each type branch below shows the text again from the message itself.
                disableAllMediaViews(cv);

                if (messageType == 1) { // text
                    enableTextView(cv,mes.getmText());

                } else if (messageType == 2) { // image

                    enableTextView(cv,mes.getmText());
                    cv.image.setVisibility(View.VISIBLE);

                    // Two messages with the same file name share whichever bitmap was decoded
                    // first.
                    if (!mapThumb.containsKey(mes.getFileName()))
                    {
                        Bitmap b = mes.byteArrayToBitmap(mes.getByteArray());
                        mapThumb.put(mes.getFileName(), b);
                    }
                    cv.image.setImageBitmap(mapThumb.get(mes.getFileName()));



                    // The list index rides on the view, so the handler reads the message at tap
                    // time. Because views are recycled, each bind rewrites the tag.
                    cv.image.setTag(updatedPos);

                    cv.image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Message m=listMessage.get((Integer)v.getTag());

                            // The bitmap is set before the intent starts, so it is in place when
                            // ViewImageActivity is launched. Only the file name travels in the
                            // intent.
                            bitmap = m.byteArrayToBitmap(m.getByteArray());

                            Intent intent = new Intent(mContext, ViewImageActivity.class);
                            intent.putExtra("fileName", m.getFileName());
                            mContext.startActivity(intent);

                        }
                    });

                } else if (messageType == 4) { // audio

                    enableTextView(cv,mes.getmText());
                    cv.audioPlayer.setVisibility(View.VISIBLE);
                    cv.audioPlayer.setTag(updatedPos);
                    cv.audioPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // A fresh player for each tap. It is released when playback completes
                            // or when loading fails, and it never touches the shared field player.
                            MediaPlayer mediaPlayer = new MediaPlayer();

                            final Message m=listMessage.get((Integer)v.getTag());

                            try
                            {
                                mediaPlayer.setDataSource(m.getFilePath());
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                // The button is disabled only after start succeeds, so a failed
                                // load leaves it tappable. While disabled, a second tap on this
                                // view cannot start an overlapping player.
                                v.setEnabled(false);
                                ((ImageView)v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio_in_progress));

                                // On completion the player is released and the button and its
                                // normal icon come back.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                        v.setEnabled(true);
                                        ((ImageView)v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                                    }

                                });
                            }
                            catch(IOException ex)
                            {
                                // Releasing here frees the player that failed to load, because the
                                // completion listener was never attached.
                                mediaPlayer.release();
                                ex.printStackTrace();
                            }
                        }
                    });

                }

                else if (messageType == 3) { // video

                    enableTextView(cv,mes.getmText());
                    cv.videoPlayer.setVisibility(View.VISIBLE);
                    cv.videoPlayerButton.setVisibility(View.VISIBLE);

                    // createVideoThumbnail may return null. That null is cached too, and
                    // setImageBitmap(null) then leaves the thumbnail blank.
                    if (!mapThumb.containsKey(mes.getFilePath()))
                    {
                        Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(mes.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        mapThumb.put(mes.getFilePath(), myBitmap);
                    }
                    cv.videoPlayer.setImageBitmap(mapThumb.get(mes.getFilePath()));

                    // In live video rows only the button gets a listener, and it plays the
                    // message's own file path directly without copying any bytes.
                    cv.videoPlayerButton.setTag(updatedPos);
                    cv.videoPlayerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message m=listMessage.get((Integer)v.getTag());

                            Intent it=new Intent(mContext,PlayVideoActivity.class);
                            it.putExtra("filePath", m.getFilePath());
                            mContext.startActivity(it);
                        }
                    });
                }
                else if (messageType == 5) { // file
                    enableTextView(cv, mes.getmText());
                    cv.fileSavedIcon.setVisibility(View.VISIBLE);
                    cv.fileSaved.setVisibility(View.VISIBLE);
                    cv.fileSaved.setText(mes.getFileName());

                    // getFileName must be non-null, and the extension check that follows is
                    // case-sensitive.
                    String fn=mes.getFileName();
                    // The extension is the text after the last dot. "report.final.pdf" gives
                    // "pdf", "photo.JPG" gives "JPG", which matches nothing below, and a name with
                    // no dot gives the whole name because lastIndexOf returns -1.
                    String type=fn.substring(fn.lastIndexOf(".")+1);

                    // For an image extension, the decoded bytes are cached under the file name
                    // while the row shows only the icon and label. A tap opens the image viewer.
                    if (type.equals("jpg") || type.equals("3fr") || type.equals("arw") || type.equals("bmp") || type.equals("cr2") || type.equals("crw") || type.equals("dcr") || type.equals("dng") || type.equals("dwg") || type.equals("bxf") || type.equals("emf") || type.equals("eps") || type.equals("erf") || type.equals("gif") || type.equals("ico") || type.equals("jpeg") || type.equals("mdi") || type.equals("mrw") || type.equals("mef") || type.equals("odg") || type.equals("pcx") || type.equals("pef") || type.equals("png") || type.equals("ppm") || type.equals("psd") || type.equals("raf") || type.equals("svg") || type.equals("tga") || type.equals("tif") || type.equals("tiff") || type.equals("wbmp") || type.equals("webp") || type.equals("wmf") || type.equals("x3f") || type.equals("xcf")) {
                        if (!mapThumb.containsKey(mes.getFileName())) {
                            Bitmap b = mes.byteArrayToBitmap(mes.getByteArray());
                            mapThumb.put(mes.getFileName(), b);
                        }
                        // The tag lets the handler look the message up again at tap time instead
                        // of holding onto it.
                        cv.fileSavedIcon.setTag(updatedPos);
                        cv.fileSavedIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Message m = listMessage.get((Integer) v.getTag());

                                bitmap = m.byteArrayToBitmap(m.getByteArray());

                                Intent intent = new Intent(mContext, ViewImageActivity.class);
                                intent.putExtra("fileName", m.getFileName());
                                mContext.startActivity(intent);

                            }
                        });

                    } else if (type.equals("3gp") || type.equals("mp4") || type.equals("mkv") || type.equals("3gpp") || type.equals("avi") || type.equals("flv") || type.equals("mov") || type.equals("wmv") || type.equals("mpeg") || type.equals("mpg")) {
                        // For a video extension, the thumbnail is cached under the file path and a
                        // tap on the icon starts PlayVideoActivity with that path.
                        if (!mapThumb.containsKey(mes.getFilePath()))
                        {
                            Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(mes.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            mapThumb.put(mes.getFilePath(), myBitmap);
                        }
                        cv.fileSavedIcon.setTag(updatedPos);
                        cv.fileSavedIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message m=listMessage.get((Integer)v.getTag());

                                Intent it=new Intent(mContext,PlayVideoActivity.class);
                                it.putExtra("filePath", m.getFilePath());
                                mContext.startActivity(it);

                            }
                        });

                    } else if (type.equals("mp3")) {
                        // An mp3 file plays the same way as an audio message, with a per-tap
                        // player, but the progress drawable replaces the file icon itself while it
                        // plays.
                        cv.fileSavedIcon.setTag(updatedPos);
                        cv.fileSavedIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // This is a new player that is separate from the shared field, so
                                // it can overlap other rows' playback.
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                final Message m = listMessage.get((Integer) v.getTag());

                                try {
                                    mediaPlayer.setDataSource(m.getFilePath());
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();

                                    v.setEnabled(false);
                                    ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio_in_progress));

                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                            v.setEnabled(true);
                                            ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                                        }

                                    });
                                } catch (IOException ex) {
                                    mediaPlayer.release();
                                    ex.printStackTrace();
                                }

                            }

                        });


                    } else if (type.equals("pdf") || type.equals("txt") || type.equals("docx") || type.equals("csv") || type.equals("pptx") || type.equals("xlsx")) {

                        // For these document extensions, the tap asks the system to view the file.
                        // Any other extension leaves the icon with no listener.
                        cv.fileSavedIcon.setTag(updatedPos);
                        cv.fileSavedIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unlike the other handlers, this one uses the message captured at
                                // bind time rather than reading the tag.
                                File file = new File(mes.getFilePath());
                                Uri dest = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(dest, "application/*");
                                mContext.startActivity(intent);
                            }
                        });

                    }

                } else if (messageType == 6) { // drawing
                    enableTextView(cv,mes.getmText());
                    cv.image.setVisibility(View.VISIBLE);

                    // The thumbnail is read from the file on disk, while a tap below decodes the
                    // message's byte array instead.
                    if (!mapThumb.containsKey(mes.getFileName()))
                    {
                        Bitmap b = FileUtilities.getBitmapFromFile(mes.getFilePath());
                        mapThumb.put(mes.getFileName(), b);
                    }
                    cv.image.setImageBitmap(mapThumb.get(mes.getFileName()));
                    cv.image.setTag(updatedPos);

                    // A tap on the drawing opens the same image viewer as image messages, passing
                    // the file name.
                    cv.image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Message m=listMessage.get((Integer)v.getTag());

                            // As with images, the static field is filled before ViewImageActivity
                            // starts.
                            bitmap = m.byteArrayToBitmap(m.getByteArray());

                            Intent i = new Intent(mContext, ViewImageActivity.class);
                            i.putExtra("fileName", m.getFileName());
                            mContext.startActivity(i);

                        }
                    });
                }
            } catch (SQLException e) {
                // A failed query skips the rest of the binding for this row. Only the stack trace
                // is printed, and the view is returned as bound so far.
                e.printStackTrace();
            }
        }

        // Both branches return a view that has a holder attached as its tag.
        return vi;
    }

    /**
     * One holder per inflated row, kept as the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    private static class CacheView {
        public TextView chatName;
        public TextView text;
        public TextView fileSaved;
        public ImageView image;
        public RelativeLayout relativeLayout;
        public ImageView audioPlayer;
        public ImageView videoPlayer;
        public ImageView videoPlayerButton;
        public ImageView fileSavedIcon;
    }

    /**
     * relativeLayout is hidden too, so a row stays empty unless enableTextView or a media branch
     * shows something. The image and file icon lose their listeners, so a branch that sets none
     * leaves no tap of a recycled row's message.
     */
    private void disableAllMediaViews(CacheView cv) {
        cv.text.setVisibility(View.GONE);
        cv.image.setVisibility(View.GONE);
        cv.audioPlayer.setVisibility(View.GONE);
        cv.videoPlayer.setVisibility(View.GONE);
        cv.fileSaved.setVisibility(View.GONE);
        cv.videoPlayerButton.setVisibility(View.GONE);
        cv.fileSavedIcon.setVisibility(View.GONE);
        cv.relativeLayout.setVisibility(View.GONE);
        cv.image.setOnClickListener(null);
        cv.fileSavedIcon.setOnClickListener(null);
    }

    /**
     * Shows the text only when the message is non-empty and contains neither "$S$M$R" nor
     * "$C$M$R". Otherwise visibility is left as it was, which means hidden when
     * disableAllMediaViews ran first. message must be non-null.
     */
    private void enableTextView(CacheView cv, String message) {
        // When this check fails, the bubble stays hidden unless a media branch shows one of its
        // own views.
        if (!message.equals("") && !message.contains("$S$M$R") && !message.contains("$C$M$R")) {

            cv.relativeLayout.setVisibility(View.VISIBLE);
            cv.text.setVisibility(View.VISIBLE);

            String s = message;
            // Keeps only the text before the first "~". For "hi~there" the row shows "hi".
            if (message.contains("~")) {
                s = message.split("~")[0];
            }
            // This cut is taken from the full message, not from the result of the "~" step, so it
            // wins when both markers are present. Example: "hi~x!$!y" first gives "hi", then "!$!"
            // at index 4 gives "hi~x".
            if (message.contains("!$!")) {
                s = message.substring(0, message.indexOf("!$!"));
            }
            cv.text.setText(s);
            // Phone numbers become tappable links first, then web addresses are linked by the
            // pattern that follows.
            Linkify.addLinks(cv.text, Linkify.PHONE_NUMBERS);
            // Matched web addresses that do not already start with "myweburl:" get it added in
            // front, so a tap is handled by whatever responds to that scheme.
            Linkify.addLinks(cv.text, Patterns.WEB_URL, "myweburl:");
        }
    }
}
