/*
 * Builds encrypted tracking requests and sends them with HttpURLConnection. Each public call
 * builds its URL through createSocketReference or createBrowserReference, which append the
 * Function name to a base URL. createReference then gathers access code, device, locale, version
 * and identifier values into an inner query, adds a random value, encrypts it to Base64 with AES
 * and attaches it as the single xa parameter. send checks stored preferences to decide whether to
 * issue the request at all, and sendRequest performs it and returns the body. The
 * boolean-returning calls parse that body in isJsonParseBrowserOpen, which also saves the server's
 * packetStatus that later gates send.
 */
package jp.sysavik.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.sysavik.tracking.android.bland.Service;
import jp.sysavik.tracking.android.code.BrowserStatus;
import jp.sysavik.tracking.android.code.EventType;
import jp.sysavik.tracking.android.code.Function;
import jp.sysavik.tracking.android.code.MetaData;
import jp.sysavik.tracking.android.code.PacketStatus;
import jp.sysavik.tracking.android.entity.SysaVikOrderDetail;
import jp.sysavik.tracking.android.utils.BooleanSupport;
import jp.sysavik.tracking.android.utils.Crypto;
import jp.sysavik.tracking.android.utils.Encoder;
import jp.sysavik.tracking.android.utils.Logger;
import jp.sysavik.tracking.android.utils.MetaDataProxy;
import jp.sysavik.tracking.android.utils.SysaVikDevice;

import org.json.JSONException;
import org.json.JSONObject;

/* RestのClass */
public class Rest {
    /** 通信のタイムアウト時間（参照権限）　ここでは3秒 */
    private static final int DATA_GETTING_TIMEOUT = 3 * 1000;
    /** 通信のタイムアウト時間（接続権限）　ここでは1.5秒 */
    private static final int CONNECTION_TIMEOUT = 3 * 500;
    /** アクセスコードキー */
    private static final String PARAM_ACCESS_CODE = "accessCode";
    /** 	イベント種別キー */
    private static final String PARAM_EVENT_TYPE = "eventType";
    /** イベントコードキー */
    private static final String PARAM_EVENT_CODE = "eventCode";
    /** 多重リクエストチェック用ランダム値キー */
    public static final String PARAM_RANDOM = "rmd";
    /**	ユーザID（購入者ID）キー */
    private static final String PARAM_UNIQUE_DEVICE_ID = "udid";
    /**	デバイスの種類キー(android) */
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    /**	デバイスの名称キー */
    private static final String PARAM_DEVICE_NAME = "deviceName";
    /**	OSバージョンキー */
    private static final String PARAM_OS_VERSION = "osVersion";
    /**	国コードキー */
    private static final String PARAM_COUNTRY_CODE = "countryCode";
    /**	言語コードキー */
    private static final String PARAM_LANGUAGE_CODE = "languageCode";
    /**	アプリバージョンキー */
    private static final String PARAM_APP_VERSION = "appVersion";
    /**	保存データ（サーバー側管理のデータ）キー */
    private static final String PARAM_MEMBER_ID = "memberId";
    /** 	SDKバージョンキー */
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    /**	SDKバージョン固定値 */
    private static final String PARAM_SDK_VERSION_VALUE = "5.0.3";
    /**	IMEIキー */
    private static final String PARAM_DEVICE_ID_IMEI = "imei";
    /**	UUIDキー */
    private static final String PARAM_DEVICE_ID_UUID = "uuid";
    /**	ANDROID_IDキー */
    private static final String PARAM_DEVICE_ID_ANDROID_ID = "androidId";
    /**	ODINキー */
    private static final String PARAM_DEVICE_ID_ODIN = "odin";
    /**	MAC_ADDRESSキー */
    private static final String PARAM_DEVICE_ID_MAC_ADDRESS = "macAddress";
    /**	ADVERTISING_IDキー */
    private static final String PARAM_DEVICE_ID_ADVERTISING_ID = "advertisingId";
    /**	UDID種別キー */
    private static final String PARAM_UDID_TYPE = "udidType";
    /**	UDIDハッシュキー */
    private static final String PARAM_UDID_HASH = "udidHash";
    /**	合計値	キー */
    private static final String PARAM_TOTAL = "total";
    /**	ユーザID(パブリッシャ指定)	キー */
    private static final String PARAM_PUBLISHER_KEY = "publisherKey";
    /**	部分決済情報キー */
    private static final String PARAM_MIN_ORDER_DETAIL = "od";
    /**	パケットステータス */
    public static final String PACKET_STATUS = "packetStatus";
    /**	アプリバージョン */
    public static final String APP_VERSION = "appVersion";
    /**	暗号キー */
    public static final String PARAM_AES = "xa";
    /** 送信判定の基準年(端末日時がこの年以前なら通常送信しない) */
    private static final int THRESHOLD_SENDING_DATA = 2010;

    /**
     * Preference key marking that the economy-mode track request was already attempted. Once it is
     * true, track sends nothing more in economy mode while the key stays set.
     */
    protected static final String TRACK_FLG = "SendTrack";

    /** コンテキスト */
    private Context context = null;

    /* コンストラクタ */
    public Rest(Context c) {
        // The context is kept for every later preference, metadata and package lookup made by this
        // instance.
        context = c;
    }

    /**
     * [TrackingLog]<br>
     * 広告ログのトラック実行リクエスト処理
     */
    public final boolean track() {

        // Stays false when economy mode skips the request, so a skipped call looks the same to the
        // caller as an inactive response.
        boolean trackFlg = false;
        // 省エネモードフラグの設定を取得
        boolean economyMode = MetaDataProxy.getBoolean(context, MetaData.EconomyMode, false);

        // Economy mode limits track to one request across all calls that share these preferences.
        if (economyMode) {
            // 省エネモードは有効
            SharedPreferences sp = MetaDataProxy.getPreferences(context);
            // The flag is written before sending, so even a send that throws or returns null
            // counts as done and later calls skip it.
            if (sp.getBoolean(TRACK_FLG, false) == false) {
                // 省エネモード:未実行
                sp.edit().putBoolean(TRACK_FLG, true).commit();
                // getReferrerMap gives null when no Referrer is stored, and the request then
                // carries only the common parameters.
                trackFlg = this.isJsonParseBrowserOpen(this
                        .send(createSocketReference(Function.track,
                                EventType.start, getReferrerMap())));
            }
        } else {
            // Without economy mode every call sends. The result is true only when the response
            // reports an active browserOpenStatus.
            trackFlg = this.isJsonParseBrowserOpen(this
                    .send(createSocketReference(Function.track,
                            EventType.start, getReferrerMap())));
        }
        return trackFlg;
    }

    /**
     * [TrackingLog]<br>
     * イベントログのトラック実行リクエスト処理
     */
    public final boolean event(String event, String memberId) {
        // The caller's event name travels as eventCode. No extra map is passed, so the inner query
        // holds only the common fields and the random value.
        return this
                .isJsonParseBrowserOpen(this
                        .send(createSocketReference(Function.event,
                                EventType.custom, event, memberId, null)));
    }

    /**
     * [CourseAddLog]<br>
     * コース種別追加のトラック実行リクエスト処理
     */
    public final boolean addCourse(String courseCode, String memberId) {
        // Course add, change and remove differ only in EventType. In each one the course code
        // fills the eventCode slot.
        return this
                .isJsonParseBrowserOpen(this
                        .send(createSocketReference(Function.course,
                                EventType.courseAdd, courseCode, memberId,
                                null)));
    }

    /**
     * [CourseAddLog]<br>
     * コース種別変更のトラック実行リクエスト(イジェクション)処理
     */
    public final boolean changeCourse(String courseCode, String memberId) {
        // Same shape as addCourse, with courseChange as the event type.
        return this
                .isJsonParseBrowserOpen(this
                        .send(createSocketReference(Function.course,
                                EventType.courseChange, courseCode, memberId,
                                null)));
    }

    /**
     * [CourseAddLog]<br>
     * コース種別削除のトラック実行リクエスト(削除)処理
     */
    public final boolean removeCourse(String courseCode, String memberId) {
        // Same shape as addCourse, with courseRemove as the event type.
        return this
                .isJsonParseBrowserOpen(this
                        .send(createSocketReference(Function.course,
                                EventType.courseRemove, courseCode, memberId,
                                null)));
    }

    /**
     * [リンククリックなし計測]<br>
     * リンククリックなし計測のトラック実行リクエスト処理
     */
    public final String nonclickInstall(Map<String, String> parameterMap) {
        // Returns the raw body instead of the parsed flag, so packetStatus is not updated from
        // this response. The body is null whenever send skips the request.
        return this.send(createSocketReference(Function.nci, EventType.start,
                null, null, parameterMap));
    }

    /**
     * [OrderLog[トラック実行リクエスト)処理
     */
    public final boolean order(String orderId, int total, String memberId,
            SysaVikOrderDetail log) {

        // The order id goes in as eventCode, and the total and detail go in the extra map. For
        // example, total 500 becomes total=500 inside the encrypted query.
        return this.isJsonParseBrowserOpen(this.send(createSocketReference(
                Function.order, EventType.itemOrder, orderId, memberId,
                getOrderMap(total, log))));
    }

    /**
     * ステータス取得処理
     */
    public final String getAppStatus() {
        // A bare status URL, without the encrypted xa parameter that createReference adds.
        return this.send(new Reference(Reference.SOCKET_URL
                + Function.status));
    }

    /**
     * 通信処理
     */
    public final String send(final Reference ref) {

        // Stays null when both the packet-status gate and the version check decline to send.
        String responseBody = null;

        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        // 日付
        Time nowTime = new Time();
        // Uses the device clock. A device set to year 2010 or earlier fails the normal gate and
        // falls through to the version check; for example, year 2009 does.
        nowTime.setToNow();

        PackageInfo packageInfo = null;
        String appVersion = null;
        // アプリのバージョン情報を取得
        try {
            PackageManager packageMgr = context.getPackageManager();
            // Flag 0 requests only basic package info; versionName is the only field used below.
            packageInfo = packageMgr.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception nex) {
            // A lookup failure is only logged, and execution continues.
            Logger.warn(Service.name.getText(), "アプリのパッケージ情報取得に失敗しました。");
        }

        // SharedPreferencesからSDKのバージョの値を取得
        String sdk = sp.getString(PARAM_SDK_VERSION, null);
        try {
            // getString throws ClassCastException when a non-String value sits under this key.
            // appVersion then stays null, and the version check below treats that as changed and
            // sends.
            appVersion = sp.getString(APP_VERSION, null);
        } catch (ClassCastException ce) {
            Logger.info("sdk upgrade","appVersionを取得できません。");
        }
        // パケットステータス、SDKバージョンチェック
        if (!PacketStatus.stop.name().equals(sp.getString(PACKET_STATUS,
                PacketStatus.active.name()))
                && nowTime.year > THRESHOLD_SENDING_DATA) {
            // パケットステータスが停止でなく、端末日時が基準年より後なら送信する
            sp.edit().putString(PARAM_SDK_VERSION, PARAM_SDK_VERSION_VALUE)
                    .commit();
            // Both versions are stored before the request, so they match the current ones even if
            // sendRequest throws.
            sp.edit()
            .putString(APP_VERSION,packageInfo.versionName)
            .commit();
            // 送信処理を実行
            responseBody = sendRequest(ref);
        } else {
            // Fallback when sending is stopped or the clock is too early. A request still goes out
            // whenever the stored SDK or app version is missing or differs. For example, a stored
            // sdkVersion of 5.0.2 against 5.0.3 sends once and stores 5.0.3, and the next call
            // with unchanged versions sends nothing.
            if (sdk == null || !sdk.equals(Rest.PARAM_SDK_VERSION_VALUE)
                    || appVersion == null || !appVersion.equals(packageInfo.versionName)) {
                // SharedPreferencesに保存されたSDKのバージョンが異なるか、SharedPreferencesにSDKのバージョが存在しない場合は
                // 再度起動通信処理を行い、
                sp.edit()
                        .putString(PARAM_SDK_VERSION,
                                Rest.PARAM_SDK_VERSION_VALUE).commit();
                // The current versions are stored before sending, so only the first call after an
                // upgrade passes this check.
                sp.edit()
                .putString(APP_VERSION,packageInfo.versionName)
                .commit();
                // 送信処理を実行
                responseBody = sendRequest(ref);
            } else {
                // 再接続しない
            }
        }
        // Null when skipped. Otherwise it is the body from sendRequest, which throws rather than
        // return on failure.
        return responseBody;
    }

    /**
     * Opens the Reference URL, reads the whole body and returns it. Any failure while opening,
     * connecting or reading is rethrown unchecked, so no partial body is ever returned.
     */
    private String sendRequest(final Reference ref) {
        HttpURLConnection httpconn = null;
        // 結果をこの変数に追記していく
        String responseBody = null;

        InputStreamReader streamReader = null;
        BufferedReader reader = null;

        try {
            Logger.debug("Request URL", ref.getUrl());
            URL url = new URL(ref.getUrl());

            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setConnectTimeout(Rest.CONNECTION_TIMEOUT);
            // Under standard HttpURLConnection rules, these limits apply to the connect attempt
            // and to each blocking read, not to the whole exchange.
            httpconn.setReadTimeout(Rest.DATA_GETTING_TIMEOUT);

            // The access code from app metadata is sent as an auth header, as well as inside the
            // encrypted query.
            httpconn.setRequestProperty("auth",
                    MetaDataProxy.getString(context, MetaData.AccessCode));
            // getResponseMessage already performs the request. The following connect call is
            // ignored once the connection is open.
            httpconn.getResponseMessage();
            httpconn.connect();

            // レスポンス取得
            streamReader = new InputStreamReader(httpconn.getInputStream());
            reader = new BufferedReader(streamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is re-terminated with \n. A body of
                // a\r\nb comes back as a\nb\n.
                sb.append(line + "\n");
            }

            responseBody = sb.toString();
            // The status code is only logged; success here already means the stream was readable.
            Logger.debug("Http Status Code", String.valueOf(httpconn.getResponseCode()));
            Logger.debug("Http Response Size", String.valueOf(responseBody.length()));
            Logger.verbose("Http Response Body", responseBody);

        } catch (Exception ex) {
            // Wrapping the exception as unchecked means send, and every public method above it,
            // passes network errors to the caller instead of returning false or null.
            throw new RuntimeException(ex);
        } finally {
            try {
                if (reader != null) {
                    // Closing the BufferedReader also closes the wrapped InputStreamReader, so the
                    // second close has no further effect.
                    reader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                // A close failure is logged and not rethrown, so it cannot replace the body
                // already read.
                Logger.error("Stream Close", "Fail", e);
            }
            if (httpconn != null) {
                // Runs in the finally block, so the connection is released on both success and
                // failure.
                httpconn.disconnect();
            }
        }
        return responseBody;
    }

    /**
     * Browser用リクエストの作成
     * @param function
     * @param eventType
     * @param addParameter
     */
    public final Reference createBrowserReference(final Function function,
            final EventType eventType, final Map<String, String> addParameter) {
        // Public shortcut with no event code or member id. The URL starts from BROWSER_URL instead
        // of SOCKET_URL, and the encrypted query is built the same way.
        return createBrowserReference(function, eventType, null, null,
                addParameter);
    }

    /**
     * Browser用リクエストの作成
     * @param function
     * @param eventType
     * @param eventCode
     * @param memberId
     * @param addParameter
     */
    private Reference createBrowserReference(final Function function,
            final EventType eventType, final String eventCode,
            final String memberId, final Map<String, String> addParameter) {
        // The URL is BROWSER_URL followed by the Function enum name, with xa added by
        // createReference.
        Reference reference = new Reference(Reference.BROWSER_URL
                + function.name());

        return this.createReference(reference, function, eventType, eventCode,
                memberId, addParameter);
    }

    /**
     * Socket用リクエストの作成
     * @param function
     * @param eventType
     * @param addParameter
     */
    public final Reference createSocketReference(final Function function,
            final EventType eventType, final Map<String, String> addParameter) {

        // Public shortcut that passes null eventCode and memberId. track uses this form.
        return this.createSocketReference(function, eventType, null, null,
                addParameter);
    }

    /**
     * Socket用リクエストの作成
     * @param function
     * @param eventType
     * @param eventCode
     * @param memberId
     * @param addParameter
     */
    private Reference createSocketReference(final Function function,
            final EventType eventType, final String eventCode,
            final String memberId, final Map<String, String> addParameter) {
        // The URL is SOCKET_URL followed by the enum name. The encrypted parameters are added by
        // createReference.
        Reference reference = new Reference(Reference.SOCKET_URL
                + function.name());

        return this.createReference(reference, function, eventType, eventCode,
                memberId, addParameter);
    }

    /**
     * 各リクエストの作成
     * @param reference
     * @param function
     * @param eventType
     * @param eventCode
     * @param memberId
     * @param addParameter
     */
    private Reference createReference(Reference reference,
            final Function function, final EventType eventType,
            final String eventCode, final String memberId,
            final Map<String, String> addParameter) {
        try {
            // r only collects the plain parameters. It is never sent itself; only its query string
            // is encrypted into the outer reference.
            Reference r = new Reference();

            // 共通情報作成
            // アクセスコード
            r.addQueryParameter(PARAM_ACCESS_CODE,
                    Encoder.encode(MetaDataProxy.getString(context,
                            MetaData.AccessCode)));
            // イベント種別
            r.addQueryParameter(PARAM_EVENT_TYPE,
                    Encoder.encode(eventType.name()));
            // イベントコード
            r.addQueryParameter(PARAM_EVENT_CODE, Encoder.encode(eventCode));
            // ユーザID（購入者ID）
            r.addQueryParameter(PARAM_UNIQUE_DEVICE_ID,
                    Encoder.encode(Reference.getDeviceId(context)));
            // デバイス名
            r.addQueryParameter(PARAM_DEVICE_NAME, Encoder.encode(android.os.Build.MODEL));
            // デバイスの種類(android)
            r.addQueryParameter(PARAM_DEVICE_TYPE, Encoder.encode("android"));
            // OSバージョン
            r.addQueryParameter(PARAM_OS_VERSION,
                    Encoder.encode(android.os.Build.VERSION.RELEASE));
            // 国コード
            r.addQueryParameter(PARAM_COUNTRY_CODE,
                    Encoder.encode(Locale.getDefault().getCountry()));
            // 言語コード
            r.addQueryParameter(PARAM_LANGUAGE_CODE,
                    Encoder.encode(Locale.getDefault().getLanguage()));
            // アプリバージョン
            PackageManager packageMgr = context.getPackageManager();
            // The package is looked up again here, because createReference runs before send. A
            // NameNotFoundException from this call is what the catch at the end handles.
            r.addQueryParameter(PARAM_APP_VERSION, Encoder
                    .encode(packageMgr.getPackageInfo(context.getPackageName(),
                            0).versionName));
            // メンバーID(サーバ用IDフラグ)
            r.addQueryParameter(PARAM_MEMBER_ID, Encoder.encode(memberId));

            // Always the fixed 5.0.3 constant, not the value stored in preferences.
            r.addQueryParameter(PARAM_SDK_VERSION,
                    Encoder.encode(Rest.PARAM_SDK_VERSION_VALUE));

            // 取得デバイスIDチェック
            SysaVikDevice.DeviceId deviceType = SysaVikDevice.getDeviceIdType(context);
            // 取得ID(IMEI)
            if (SysaVikDevice.DeviceId.imei.equals(deviceType)) {
                // Each single identifier type only names itself as udidType here. Besides udid,
                // the only identifier value added for these types is the advertising id further
                // below. The all type instead reports advertisingId as its type and adds every
                // identifier value.
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.imei.getText()));
            } else if (SysaVikDevice.DeviceId.uuid.equals(deviceType)) {
                // UUIDの場合
                // UUID
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.uuid.getText()));
            } else if (SysaVikDevice.DeviceId.androidId.equals(deviceType)) {
                // ANDROID_IDの場合
                // ANDORID_ID
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.androidId.getText()));
            } else if (SysaVikDevice.DeviceId.macAddress.equals(deviceType)) {
                // MAC_ADDRESSの場合
                // MAC_ADDRESS
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.macAddress.getText()));
            } else if (SysaVikDevice.DeviceId.odin.equals(deviceType)) {
                // ODINの場合
                // ODIN
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.odin.getText()));
            } else if (SysaVikDevice.DeviceId.advertisingId.equals(deviceType)) {
                // ADVERTISING_IDの場合
                // ADVERTISING_ID
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.advertisingId.getText()));

            } else if (SysaVikDevice.DeviceId.all.equals(deviceType)) {
                // ALLの場合
                // ADVERTISING_ID
                r.addQueryParameter(PARAM_UDID_TYPE, Encoder
                        .encode(SysaVikDevice.DeviceId.advertisingId.getText()));

                // IMEI
                r.addQueryParameter(PARAM_DEVICE_ID_IMEI,
                        Encoder.encode(SysaVikDevice.getImei(context)));
                // UUID
                r.addQueryParameter(PARAM_DEVICE_ID_UUID,
                        Encoder.encode(SysaVikDevice.getUuid(context)));
                // ANDROID_ID
                r.addQueryParameter(PARAM_DEVICE_ID_ANDROID_ID,
                        Encoder.encode(SysaVikDevice.getAndroidId(context)));
                // MAC_ADDRESS
                r.addQueryParameter(PARAM_DEVICE_ID_MAC_ADDRESS, Encoder
                        .encode(SysaVikDevice.getMacAddress(context)));
                // ODIN
                r.addQueryParameter(PARAM_DEVICE_ID_ODIN,
                        Encoder.encode(SysaVikDevice.getOdin(context)));
                // ADVERTISING_ID
                r.addQueryParameter(PARAM_DEVICE_ID_ADVERTISING_ID, Encoder
                        .encode(SysaVikDevice.getAdvertisingId(context)));
            } else {
                // 想定外認識不可能
                r.addQueryParameter(PARAM_UDID_TYPE,
                        SysaVikDevice.DeviceId.advertisingId.getText());
            }

            // UDIDのハッシュ設定
            r.addQueryParameter(PARAM_UDID_HASH, Encoder
                    .encode(BooleanSupport.toStringOnOff(SysaVikDevice
                            .isHash(context))));
            // For all, every identifier including advertisingId was already added, so it is
            // skipped here to avoid a repeated key. Every other type, the unexpected fallback
            // included, gets the advertising id here.
            if (SysaVikDevice.DeviceId.all.equals(deviceType)) {
                // 何もセットしない
            } else {
                // ADVERTISING_ID
                r.addQueryParameter(PARAM_DEVICE_ID_ADVERTISING_ID, Encoder
                    .encode(SysaVikDevice.getAdvertisingId(context)));
            }

            // 追加情報作成
            if (addParameter != null) {
                // Extra values are added unencoded. getTrackParameterMap therefore encodes its
                // value in advance, and getOrderMap's total is plain digits.
                for (Map.Entry<String, String> e : addParameter.entrySet()) {
                    // パラメーターをセット
                    r.addQueryParameter(e.getKey(), e.getValue());
                }
            }

            // ランダム値
            r.addQueryParameter(PARAM_RANDOM,
                    String.valueOf(new Random().nextInt(1000)));

            // 暗号化起動
            reference.addQueryParameter(Rest.PARAM_AES,
                    Encoder.encode(Crypto.encryptAesWithBase64(r.getQueryString())));

            // 暗号化されたパラメータリストとリクエストURLを分ける
            return reference;

        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception into an unchecked one with only this message; the
            // original cause is not attached.
            throw new RuntimeException("アプリのバージョン取得に失敗しました");
        }
    }

    /**
     * TrackLog用の追加情報マップ
     * @param item
     * @param parameter
     */
    private Map<String, String> getTrackParameterMap(String item,
            String parameter) {
        // A single entry whose value is already encoded, because createReference adds extras
        // unchanged.
        Map<String, String> map = new HashMap<String, String>();
        // For example, item publisherKey with parameter referrer=abc gives one entry whose value
        // is the encoded form of referrer=abc.
        map.put(item, Encoder.encode(parameter));
        return map;
    }

    /**
     * OrderLog用の追加情報マップ
     * @param total
     * @param orderlog
     */
    private Map<String, String> getOrderMap(int total, SysaVikOrderDetail orderlog) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_TOTAL, String.valueOf(total));
        // The detail string is taken from the order object as is and is not encoded here, unlike
        // the track map values.
        map.put(PARAM_MIN_ORDER_DETAIL, orderlog.getParameterValeu());
        return map;
    }

    /**
     * Returns null rather than an empty map when nothing is stored, so track adds no extras. A
     * stored Referrer xyz becomes publisherKey with the encoded value referrer=xyz.
     */
    private Map<String, String> getReferrerMap() {
        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        String referrer = sp.getString("Referrer", "");
        if (referrer == null || referrer.length() == 0) {
            return null;
        } else {
            return getTrackParameterMap(PARAM_PUBLISHER_KEY,
                    "referrer=" + referrer);
        }

    }

    /**
     * True only when the body is JSON whose browserOpenStatus equals the active BrowserStatus
     * name. Null, empty or unparsable text gives false.
     */
    private boolean isJsonParseBrowserOpen(final String jsonText) {

        boolean status = false;
        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        if (jsonText != null && jsonText.length() != 0) {
            try{
            JSONObject json = new JSONObject(jsonText);
            String browserOpenStatus = json
                    .getString("browserOpenStatus");
            // JSONObject.getString throws if a key is absent. A body missing either key therefore
            // stores nothing and returns false.
            String packetStatus = json.getString(PACKET_STATUS);
            // send reads this stored value later. Once the server returns the stop status name,
            // future sends go only through the version-check path.
            sp.edit().putString(PACKET_STATUS, packetStatus).commit();
            if (BrowserStatus.active.name().equals(browserOpenStatus)) {
                status = true;
            }
            }catch(JSONException e){
                // Parse errors are logged and swallowed, so the caller only sees false.
                Logger.error(Service.name.getText() + " JSON", "JOSN PARSEに失敗しました。",e);
            }
        }
        return status;
    }
}
