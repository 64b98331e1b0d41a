/*
 * Shows either a QQ login prompt or a feed list, and lets a logged-in user post a photo with text.
 * Login goes through the Tencent SDK into loginListener, which starts UserService.
 * userInfoReceiver then requests the favor count and the newest feeds, and feedReceiver switches
 * to the list once feeds arrive. The list rows come from a CursorLoader over the feeds table, not
 * from the broadcasts. Posting a photo runs in this order: action sheet, then camera or gallery,
 * then SendFeedActivity, then an upload-token request, then compression in CompressPhotoTask, then
 * a Qiniu upload, then a FeedService post. Each step leaves its state in fields (photoName,
 * photoPath, sendPhotoText, qnToken, photoHeight, photoWidth) for the next step to read. Receivers
 * are registered in onResume and onStart and unregistered in the matching onPause and onStop.
 */
package im.xinsheng.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.CircleMessageActivity;
import im.xinsheng.MyApp;
import im.xinsheng.R;
import im.xinsheng.SendFeedActivity;
import im.xinsheng.XinShengConstants;
import im.xinsheng.adapter.FeedContract;
import im.xinsheng.adapter.FeedSimpleCursorAdapter;
import im.xinsheng.service.FeedService;
import im.xinsheng.service.GetFavorsService;
import im.xinsheng.service.UserService;
import im.xinsheng.ui.view.ActionSheet;
import im.xinsheng.ui.view.XListView;
import im.xinsheng.utils.CompressPhoto;
import im.xinsheng.utils.NetworkUtils;
import im.xinsheng.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces. ActionSheet item clicks pick the photo source, XListView
 * pull-down and pull-up request new or older feeds, and the loader callbacks hand the feeds-table
 * cursor to the adapter.
 */
public class CircleFragment extends Fragment implements
        ActionSheet.MenuItemClickListener, XListView.IXListViewListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns queried from the feeds table. The "_id" column is required by a CursorAdapter.
     * Columns beyond those bound through mFromColumns stay on the cursor for the adapter to read.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "feedid",
            "avatarurl",
            "thumbnailurl",
            "nikename",
            "imageurl",
            "text",
            "imageheight",
            "imagewidth",
            "date",
            "favoredcount",
            "isfavored"};

    // Loader标志
    private static final int URL_LOADER = 0;

    /**
     * Taken from MyApp in onCreateView and used by onClickLogin, so a login click only works after
     * the view has been created.
     */
    private static Tencent mTencent;
    private Button circleLoginButton;
    private Button circleSendPhotoButton;
    private LinearLayout circleLoginLayout;
    private LinearLayout circleFeedLayout;
    /**
     * Spinner shown by loginListener while user info is fetched. Both showCircleFeedView and
     * showLoginView hide it again.
     */
    private ProgressBar progressBar;
    private Button circleMessageButton;
    /**
     * Created in onCreateView and anchored to the message button. onResume and favorCountReceiver
     * both set it from MyApp.getmFavorCount().
     */
    private BadgeView badge;

    // 打开相机请求码
    private static final int CAMERA_TAKE = 1;
    // 打开相册请求码
    private static final int CAMERA_SELECT = 2;
    // 发送动态的请求码
    private static final int SEND_FEED = 3;

    // 图片地址
    private String photoPath;
    // 图片名称
    private String photoName;
    // 七牛token
    private String qnToken;
    // 发送的动态的内容
    private String sendPhotoText;
    // 发送图片的高度
    private int photoHeight;
    // 发送图片的宽度
    private int photoWidth;

    // 最新动态列表
    private XListView feedListView;
    // 动态 Adapter
    private FeedSimpleCursorAdapter mAdapter;

    // 发送图片（没有网络）
    private final int SEND_PHOTO_NETWORK_BAD = 1;
    // 发送图片（百分比）
    private final int SEND_PHOTO_PERCENT = 2;
    // 发送图片（其他错误）
    private final int SEND_PHOTO_ERROR = 3;

    /**
     * These flags mirror whether each receiver is currently registered. Calling unregisterReceiver
     * for a receiver that is not registered throws IllegalArgumentException, and the register
     * calls sit in lifecycle methods that run many times. The favor-count flag is shared by
     * onStart, onStop and getFavorCount.
     */
    private boolean isRegisterFavorCountReceiver = false;
    private boolean isRegisterFeedReceiver = false;
    private boolean isRegisterUserInfoReceiver = false;

    // 所返回的字段。
    private String[] mFromColumns = {"avatarurl",
            "nikename",
            "text",
            "thumbnailurl",
            "date"};

    // 设置将列表显示在哪个字段。
    private int[] mToFields = {R.id.feed_user_photo_image,
            R.id.feed_nick_name_view, R.id.feed_text_view,
            R.id.feed_image_view, R.id.feed_time_view};

    /**
     * Builds the view, wires the three buttons, and creates the adapter with a null cursor. Real
     * rows arrive later through onLoadFinished once onResume starts the loader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot set to false, because the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_circle, container, false);
        findViews(view);
        // 获取QQ对象
        mTencent = MyApp.getTencent();

        // 登陆按钮的监听器
        circleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });

        // 发动态按钮的监听器
        circleSendPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSendPhoto();
            }
        });

        // 私信按钮的监听器
        circleMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message button is only visible in the feed view, so this activity can only
                // be opened after login.
                Intent intent = new Intent(getActivity(),
                        CircleMessageActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // 动态列表
        mAdapter = new FeedSimpleCursorAdapter(getActivity(),
                R.layout.feed_list_item, null, mFromColumns, mToFields, 0);
        // Must run after mAdapter is assigned, because initFeedList hands that adapter to the list
        // view.
        initFeedList(view);

        // 红色小徽章
        badge = new BadgeView(getActivity(), circleMessageButton);
        badge.setTextSize(9);
        badge.setBadgeMargin(Utils.pxToDip(10, getActivity()),
                Utils.pxToDip(10, getActivity()));

        return view;
    }

    // 获取最新动态
    private void getFeeds(long date) {
        // A date of 0 asks FeedService for the newest feeds, as onRefresh and a successful post
        // do. Any other value is sent as the "date" extra to fetch older feeds, as onLoadMore
        // does. The outcome comes back to feedReceiver under the same action string, and the rows
        // reach the list through the loader.
        Intent intent = new Intent(getActivity(), FeedService.class);
        // 加载旧的信息时
        if (date != 0) {
            // 友盟
            MobclickAgent.onEvent(getActivity(), "pullOldFeed");
            intent.putExtra("date", date);
        } else {
            // 友盟
            MobclickAgent.onEvent(getActivity(), "pullNewFeed");
        }
        intent.setAction("im.xinsheng.getfeeds");
        getActivity().startService(intent);
    }

    // 令牌过期对话框
    private void alertLoginAgain() {
        // Opened by feedReceiver when any feed action reports state 2. Confirm returns the user to
        // the login view and blanks the stored token. Cancel only stops the list's refresh and
        // load-more indicators, so the feed view stays.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage(getResources().getString(
                R.string.relogin_text));
        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.txt_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 显示登录按钮和 TextView
                        showLoginView();
                        // The token is set to the empty string rather than null because onResume
                        // compares it against "". A later resume therefore does not switch back to
                        // the feed view.
                        MyApp.setmXinshengToken("");
                    }
                });
        alertDialogBuilder.setNegativeButton(
                getResources().getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishLoad();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // 查找新生 token
    private String findXinshengToken() {
        // onResume compares this value with "" exactly. onStart uses TextUtils.isEmpty instead,
        // which also treats null as no token.
        return MyApp.getXinshengToken();
    }

    // 显示动态列表
    private void showCircleFeedView() {
        progressBar.setVisibility(View.GONE);
        circleLoginLayout.setVisibility(View.GONE);
        circleFeedLayout.setVisibility(View.VISIBLE);
        circleSendPhotoButton.setVisibility(View.VISIBLE);
        circleMessageButton.setVisibility(View.VISIBLE);
    }

    // 显示登录按钮和 TextView
    private void showLoginView() {
        progressBar.setVisibility(View.GONE);
        circleLoginLayout.setVisibility(View.VISIBLE);
        circleFeedLayout.setVisibility(View.GONE);
        circleSendPhotoButton.setVisibility(View.GONE);
        circleMessageButton.setVisibility(View.GONE);
    }

    // QQ授权回调
    IUiListener loginListener = new BaseUiListener() {
        // Only reached through BaseUiListener.onComplete, after null and empty responses have been
        // rejected. The spinner stays visible until userInfoReceiver or feedReceiver changes the
        // view.
        @Override
        protected void doComplete(JSONObject values) {
            circleLoginLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Intent userServiceIntent = new Intent(getActivity(),
                    UserService.class);
            // If "access_token" is missing, neither extra is added. If only "openid" is missing,
            // just the token is added. In both cases the exception is printed and the service is
            // still started.
            try {
                userServiceIntent.putExtra("qqToken",
                        values.getString("access_token"));
                userServiceIntent.putExtra("qqOpenId",
                        values.getString("openid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // userInfoReceiver listens for this same action, and it is registered in onResume.
            userServiceIntent.setAction("im.xinsheng.getuserinfo");
            getActivity().startService(userServiceIntent);
        }
    };

    // 点击QQ授权登录按钮
    private void onClickLogin() {
        // A click with a valid QQ session logs out instead of logging in. Login asks only for the
        // "get_simple_userinfo" scope and reports back to loginListener.
        if (!mTencent.isSessionValid()) {
            // 登录QQ
            mTencent.login(getActivity(), "get_simple_userinfo",
                    loginListener);
        } else {
            mTencent.logout(getActivity());
        }

    }

    // 点击发动态按钮
    private void onClickSendPhoto() {
        // Records the analytics event and switches the host activity's theme to the ActionSheet
        // style, then builds the sheet.
        MobclickAgent.onEvent(getActivity(), "tryUploadPhoto");
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        showActionSheet();
    }

    // 打开底栏
    private void showActionSheet() {
        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle(getActivity().getResources().getString(
                R.string.send_photo_cancel));
        // The order here sets the indexes onItemClick receives: index 0 is the new-photo entry and
        // index 1 is the existing-photo entry.
        menuView.addItems(
                getActivity().getResources().getString(R.string.new_photo_text),
                getActivity().getResources().getString(R.string.old_photo_text));
        menuView.setItemClickListener(this);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    // 底栏点击监听器
    @Override
    public void onItemClick(int itemPosition) {
        // Position 0 opens the camera and position 1 opens the gallery picker. Any other value,
        // such as a cancel, does nothing.
        if (itemPosition == 0) {
            takePhoto();
        } else if (itemPosition == 1) {
            // Picks from the external image store. The returned content URI is turned into a file
            // path in onActivityResult under CAMERA_SELECT.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, CAMERA_SELECT);
        }
    }

    // 打开摄像
    public void takePhoto() {
        // With EXTRA_OUTPUT the camera writes the full image to a file in
        // XinShengConstants.PHOTO_PATH and returns no path. For that reason photoName is kept in a
        // field so onActivityResult can rebuild the path. The pattern gives eight date digits, an
        // underscore, six time digits and then ".jpg".
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoName = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        Uri imageUri = Uri.fromFile(new File(
                XinShengConstants.PHOTO_PATH, photoName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_TAKE);
    }

    // 发动态/相册/摄像的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled camera, picker or compose screen leaves the
        // button and fields unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            // 跳转至发布动态界面的 intent
            Intent intent = new Intent(getActivity(), SendFeedActivity.class);
            switch (requestCode) {
                // 拍照返回
                case CAMERA_TAKE:
                    // The path is rebuilt from the same directory and photoName that takePhoto
                    // used for EXTRA_OUTPUT.
                    photoPath = XinShengConstants.PHOTO_PATH
                            + File.separator + photoName;
                    startActivityForResult(intent, SEND_FEED);
                    break;
                // 从图库选择
                case CAMERA_SELECT:
                    // Gallery results carry a content URI, which is converted to a file path
                    // because compression and upload work on files.
                    photoPath = Utils.convertUriToStringPath(
                            data.getData(), getActivity());
                    startActivityForResult(intent, SEND_FEED);
                    break;
                // 从发表动态界面返回
                case SEND_FEED:
                    // The network is checked before any upload work starts. When online, the
                    // button is disabled and shows the sending label, and an upload token is
                    // requested. The upload continues in feedReceiver when the
                    // "im.xinsheng.getqiniutoken" broadcast arrives.
                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                        circleSendPhotoButton.setEnabled(false);
                        circleSendPhotoButton.setText(getResources()
                                .getString(R.string.circle_send_photo_ing_text));
                        // The post text comes back from SendFeedActivity in the result extras. It
                        // is held until the upload completes, when it is sent along with the image
                        // key.
                        sendPhotoText = data.getExtras().getString("text");
                        Intent startService = new Intent(getActivity(),
                                FeedService.class);
                        startService.setAction("im.xinsheng.getqiniutoken");
                        getActivity().startService(startService);
                    } else {
                        circleSendPhotoButton.setText(getResources().getString(
                                R.string.circle_send_photo_text));
                        circleSendPhotoButton.setEnabled(true);
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.send_photo_not_connect_network),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compresses the chosen photo off the main thread and records its final size. onPostExecute
     * runs on the main thread and uploads the result with the qnToken that feedReceiver set before
     * starting this task.
     */
    private class CompressPhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String newPath = CompressPhoto.compress(params[0]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. If the file cannot be
            // decoded, outHeight and outWidth are reported as -1, and those values are what
            // uploadPhoto later sends.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(newPath, options);
            photoHeight = options.outHeight;
            photoWidth = options.outWidth;
            return newPath;
        }

        @Override
        protected void onPostExecute(String str) {
            // No key is chosen here. The stored object's key is read from the upload response in
            // uploadPhoto's completion handler.
            uploadPhoto(str, qnToken, null);
        }
    }

    // 更新界面的Handler
    Handler sendFeedHandler = new Handler() {
        // Upload callbacks post here instead of touching views directly. The no-argument Handler
        // is bound to the looper of the thread that created the fragment. The what codes 1 to 3
        // are only meaningful inside this handler, even though the request codes share the same
        // numbers.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 发动态失败（网络不良）
                case SEND_PHOTO_NETWORK_BAD:
                    circleSendPhotoButton.setText(getResources().getString(
                            R.string.circle_send_photo_text));
                    circleSendPhotoButton.setEnabled(true);
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.send_photo_network_broken),
                            Toast.LENGTH_SHORT).show();
                    break;
                // 发送动态液百分比
                case SEND_PHOTO_PERCENT:
                    Bundle data = msg.getData();
                    // The percent is a fraction from 0 to 1. For example, 0.456 times 100 is 45.6,
                    // which the int cast cuts to 45, so the button shows the sending label
                    // followed by "45%".
                    double percent = data.getDouble("percent");
                    // 正在发的动态不可再点发送
                    circleSendPhotoButton.setEnabled(false);
                    String showPercent = "发送中"
                            + (int) (percent * 100) + "%";
                    circleSendPhotoButton.setText(showPercent);
                    break;
                // 发动态失败（令牌无效等其他错误）
                case SEND_PHOTO_ERROR:
                    circleSendPhotoButton.setText(getResources().getString(
                            R.string.circle_send_photo_text));
                    circleSendPhotoButton.setEnabled(true);
                    Toast.makeText(getActivity(), getResources().getString(
                            R.string.send_photo_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 上传动态图片
    private void uploadPhoto(String photoPath, String qnToken, String photoKey) {
        // Creates a new UploadManager on each call. The completion handler either starts the
        // FeedService post or sends a failure code to sendFeedHandler, and the progress handler
        // sends percent messages.
        File data = new File(photoPath);
        // A null UPLOAD_HOST keeps the SDK's default configuration. Otherwise a Zone is built that
        // uses the same host for both of its service addresses.
        UploadManager uploadManager = XinShengConstants.UPLOAD_HOST == null ? new UploadManager() : new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(XinShengConstants.UPLOAD_HOST), new ServiceAddress(XinShengConstants.UPLOAD_HOST))).build());
        uploadManager.put(data, photoKey, qnToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success the response's "key" is forwarded together with the text and the size
                // that CompressPhotoTask measured.
                if (info.isOK()) {
                    // 没错误，用 FeedService 发布动态
                    try {
                        Intent startService = new Intent(getActivity(), FeedService.class);
                        startService.putExtra("key", response.getString("key"));
                        startService.putExtra("text", sendPhotoText);
                        startService.putExtra("imageHeight", photoHeight);
                        startService.putExtra("imageWidth", photoWidth);
                        startService.setAction("im.xinsheng.postfeed");
                        // The result returns as an "im.xinsheng.postfeed" broadcast. On success
                        // feedReceiver re-enables the button and refreshes the feed.
                        getActivity().startService(startService);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络断开
                    if (info.isNetworkBroken()) {
                        Message msg = sendFeedHandler.obtainMessage(SEND_PHOTO_NETWORK_BAD);
                        sendFeedHandler.sendMessage(msg);
                    } else {
                        sendFeedHandler.sendEmptyMessage(SEND_PHOTO_ERROR);
                    }
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    // Each progress report becomes a SEND_PHOTO_PERCENT message with the fraction
                    // stored under "percent", which is the key handleMessage reads.
                    @Override
                    public void progress(String key, double percent) {
                        Message msg = sendFeedHandler
                                .obtainMessage(SEND_PHOTO_PERCENT);
                        Bundle data = new Bundle();
                        data.putDouble("percent", percent);
                        msg.setData(data);
                        sendFeedHandler.sendMessage(msg);
                    }

                }, null));
    }

    // findViews
    private void findViews(View view) {
        // 发送动态的图片
        circleSendPhotoButton = (Button) view
                .findViewById(R.id.circle_send_photo_button);
        // 显示登录按钮和 TextView 的布局
        circleLoginLayout = (LinearLayout) view
                .findViewById(R.id.circle_login_layout);
        // 登陆到新生的按钮
        circleLoginButton = (Button) view.findViewById(R.id.circle_login_button);
        // 显示动态列表的 Layout
        circleFeedLayout = (LinearLayout) view
                .findViewById(R.id.circle_feed_layout);
        // 登录时中间的转圈
        progressBar = (ProgressBar) view
                .findViewById(R.id.circle_login_progressbar);
        // 私信按钮
        circleMessageButton = (Button) view
                .findViewById(R.id.circle_message_button);
    }

    /**
     * Registers favorCountReceiver first, unless the shared flag says it is already registered,
     * and then starts GetFavorsService. The reply therefore has a receiver. Called by
     * userInfoReceiver after a successful login.
     */
    private void getFavorCount() {
        if (!isRegisterFavorCountReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("im.xinsheng.getfavorcount");
            getActivity().registerReceiver(favorCountReceiver, intentFilter);
            isRegisterFavorCountReceiver = true;
        }
        Intent intent = new Intent(getActivity(), GetFavorsService.class);
        intent.setAction("im.xinsheng.getfavorcount");
        getActivity().startService(intent);
    }

    /**
     * A non-empty token switches to the feed view. Otherwise the visibility set by the layout or
     * by earlier calls stays. The badge is refreshed from MyApp, the loader is started, and the
     * feed and user-info receivers are registered. Those receivers are unregistered in onPause, so
     * broadcasts sent while paused are not seen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!"".equals(findXinshengToken())) {
            showCircleFeedView();
        }
        if (MyApp.getmFavorCount() > 0) {
            badge.setText("" + MyApp.getmFavorCount());
            badge.show();
        } else {
            badge.hide();
        }

        // 显示载入内容
        getLoaderManager().initLoader(URL_LOADER, null, this);

        // 注册 FeedReceiver
        if (!isRegisterFeedReceiver) {
            IntentFilter feedIntentFilter = new IntentFilter();
            feedIntentFilter.addAction("im.xinsheng.getfeeds");
            feedIntentFilter.addAction("im.xinsheng.postfeed");
            feedIntentFilter.addAction("im.xinsheng.getqiniutoken");
            getActivity().registerReceiver(feedReceiver, feedIntentFilter);
            isRegisterFeedReceiver = true;
        }

        // 注册 UserInfoReceiver
        if (!isRegisterUserInfoReceiver) {
            IntentFilter userInfoIntentFilter = new IntentFilter(
                    "im.xinsheng.getuserinfo");
            getActivity()
                    .registerReceiver(userInfoReceiver, userInfoIntentFilter);
            isRegisterUserInfoReceiver = true;
        }

    }

    /**
     * Registers the favor-count receiver, paired with onStop, and asks for the favor count only
     * when a token exists. On a first launch with no token, nothing is requested.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isRegisterFavorCountReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("im.xinsheng.getfavorcount");
            getActivity().registerReceiver(favorCountReceiver, intentFilter);
            isRegisterFavorCountReceiver = true;
        }

        if (!TextUtils.isEmpty(MyApp.getXinshengToken())) {
            Intent intent = new Intent(getActivity(), GetFavorsService.class);
            intent.setAction("im.xinsheng.getfavorcount");
            getActivity().startService(intent);
        }
    }

    /**
     * Unregisters only the receivers registered in onResume. The favor-count receiver stays
     * registered until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 注销广播
        if (isRegisterFeedReceiver) {
            getActivity().unregisterReceiver(feedReceiver);
            isRegisterFeedReceiver = false;
        }
        if (isRegisterUserInfoReceiver) {
            getActivity().unregisterReceiver(userInfoReceiver);
            isRegisterUserInfoReceiver = false;
        }

    }

    /**
     * Clearing the flag lets the next onStart or getFavorCount call register the receiver again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 与 onStart 的注册成对
        if (isRegisterFavorCountReceiver) {
            getActivity().unregisterReceiver(favorCountReceiver);
            isRegisterFavorCountReceiver = false;
        }
    }

    /**
     * Pull-to-load is enabled and this fragment is the listener, so pull-down calls onRefresh and
     * pull-up calls onLoadMore.
     */
    private void initFeedList(View view) {
        feedListView = (XListView) view.findViewById(R.id.list_view);
        feedListView.setAdapter(mAdapter);
        feedListView.setPullLoadEnable(true);
        feedListView.setXListViewListener(this);
        feedListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // 登陆结束后
    private class BaseUiListener implements IUiListener {

        /**
         * A null response and an empty JSON object both show the login-failed toast. Only a
         * non-empty object reaches doComplete. The cast assumes the SDK returns a JSONObject.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(getActivity(), "登陆失败！", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(getActivity(), "登陆失败！", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            doComplete(jsonResponse);
        }

        /**
         * Does nothing by default. loginListener overrides it to start the user-info request.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // 错误
            Toast.makeText(getActivity(), "登陆失败！", Toast.LENGTH_SHORT)
                    .show();
        }

        /**
         * A cancelled login shows no message, and the login view stays as it was.
         */
        @Override
        public void onCancel() {// 取消

        }
    }

    @Override
    public void onRefresh() {
        // 重新获取最新动态
        getFeeds(0);
    }

    /**
     * Passes the time stored in MyApp as the lower edge for older feeds. If that value is 0,
     * getFeeds treats the call like a refresh.
     */
    @Override
    public void onLoadMore() {
        getFeeds(MyApp.getmFeedLastTime());
    }

    // 通知列表刷新结束
    private void finishLoad() {
        // Stops both indicators whichever one started, because each feed response ends whichever
        // load is running.
        feedListView.stopRefresh();
        feedListView.stopLoadMore();
    }

    // 动态的广播
    BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        // The "state" extra decides the branch: 1 is success, 2 is an expired login token, 3 is
        // failure and 4 is another error. A missing extra reads as 0 and is ignored. Within each
        // state, the action string selects the UI to update.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state = intent.getIntExtra("state", 0);
            // 事件成功
            if (state == 1) {
                // 不同的事件执行对应的逻辑
                switch (action) {
                    // Success switches to the feed view and stops the indicators. The new rows
                    // themselves reach the list through the loader.
                    case "im.xinsheng.getfeeds":
                        // 显示信息流的列表
                        showCircleFeedView();
                        finishLoad();
                        int type = intent.getIntExtra("type", 0);
                        if (type == 1) {
                            showCircleFeedView();
                        }
                        break;
                    // After a successful post the button is reset and the newest feeds are
                    // fetched, so the new post can appear.
                    case "im.xinsheng.postfeed":
                        MobclickAgent.onEvent(getActivity(),
                                "uploadPhotoSuccessfully");
                        circleSendPhotoButton.setEnabled(true);
                        circleSendPhotoButton.setText(getResources().getString(
                                R.string.circle_send_photo_text));
                        getFeeds(0);
                        break;
                    // The token arrives as a JSON string holding "upToken". If parsing fails, the
                    // exception is printed and compression still runs with whatever qnToken
                    // already holds.
                    case "im.xinsheng.getqiniutoken":
                        String qiniuToken = intent.getStringExtra("qiniuToken");
                        try {
                            JSONObject jsonObject = new JSONObject(qiniuToken);
                            qnToken = jsonObject.getString("upToken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CompressPhotoTask compressPhotoTask = new CompressPhotoTask();
                        // photoPath was set in onActivityResult before SendFeedActivity opened, so
                        // it points to the captured or picked image.
                        compressPhotoTask.execute(photoPath);
                        break;
                    default:
                        break;
                }
                // 事件有问题，登录令牌过期
            } else if (state == 2) {
                // Any action with state 2 opens the re-login dialog.
                alertLoginAgain();
                // 事件失败
            } else if (state == 3) {
                // Failure stops the list indicators for a feed fetch. For a post or a token
                // request, it resets the send button and shows the network-broken toast.
                switch (action) {
                    case "im.xinsheng.getfeeds":
                        finishLoad();
                        break;
                    case "im.xinsheng.postfeed":
                        MobclickAgent.onEvent(getActivity(),
                                "uploadPhotoFail");
                        circleSendPhotoButton.setText(getResources().getString(
                                R.string.circle_send_photo_text));
                        circleSendPhotoButton.setEnabled(true);
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.send_photo_network_broken),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "im.xinsheng.getqiniutoken":
                        circleSendPhotoButton.setText(getResources().getString(
                                R.string.circle_send_photo_text));
                        circleSendPhotoButton.setEnabled(true);
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.send_photo_network_broken),
                                Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            } else if (state == 4) {
                // State 4 on a post or token request resets the button and shows the generic send
                // error. On a feed fetch it only stops the indicators.
                if ("im.xinsheng.postfeed".equals(action)||
                        "im.xinsheng.getqiniutoken".equals(action)) {
                    MobclickAgent.onEvent(getActivity(), "uploadPhotoFail");
                    circleSendPhotoButton.setText(getResources().getString(
                            R.string.circle_send_photo_text));
                    circleSendPhotoButton.setEnabled(true);
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.send_photo_error),
                            Toast.LENGTH_SHORT).show();
                } else if ("im.xinsheng.getfeeds".equals(action)) {
                    // 刷新列表
                    finishLoad();
                }
            }
        }
    };

    // 用户的广播
    BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        // State 1 means login finished: the favor count and newest feeds are requested, and
        // feedReceiver switches views when feeds arrive. States 2 and 4 show a toast and return to
        // the login view, which also hides the spinner. Any other state changes nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            // 事件成功
            if (state == 1) {
                getFavorCount();
                getFeeds(0);
                // 事件失败
            } else if (state == 2) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.network_bad),
                        Toast.LENGTH_SHORT).show();
                showLoginView();
                // 事件有问题
            } else if (state == 4) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.login_error),
                        Toast.LENGTH_SHORT).show();
                showLoginView();
            }
        }
    };

    /**
     * On state 1 the badge is set from MyApp's favor count. For example, a count of 3 shows "3",
     * while 0 or less hides the badge. This is the same rule onResume applies.
     */
    BroadcastReceiver favorCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                if (MyApp.getmFavorCount() > 0) {
                    badge.setText("" + MyApp.getmFavorCount());
                    badge.show();
                } else {
                    badge.hide();
                }
            }
        }
    };

    /**
     * Queries every row of the feeds table with PROJECTION, no selection and no sort order, so the
     * row order is whatever the provider returns. Any id other than URL_LOADER yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case URL_LOADER:
                loader = new CursorLoader(
                        getActivity(),
                        FeedContract.FEEDS_TABLE_CONTENTURI,
                        PROJECTION,
                        null,
                        null, null);
                break;
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previously held cursor as it swaps in the new one.
        mAdapter.changeCursor(cursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, leaving the list empty.
        mAdapter.changeCursor(null);
    }
}
