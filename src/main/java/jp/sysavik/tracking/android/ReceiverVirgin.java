/*
 * Runs the receiver's first-launch steps. It opens the browser only when equalsOfBlowser matches
 * Virgin.Browser.referrer, then records when that happened, and it can send the referrer report
 * through Rest.
 */
package jp.sysavik.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import jp.sysavik.tracking.android.utils.MetaDataProxy;

/* Receiverの初期処理クラス */
public class ReceiverVirgin extends Virgin {
    /** ブラウザ処理で必要になるキー */
    protected static final String BROWSER_OPEN_TIME = "BrowserOpenTime";

    /**
     * {@inheritDoc}<br>
     * <br>
     * ブラウザオープン処理を実行します。
     */
    @Override
    public final void openBrowser(Context context) {

        // レファラ情報のチェック
        if (equalsOfBlowser(context, Virgin.Browser.referrer)) {
            super.openBrowserVirgin(context);

            // ブラウザオープン時間を保存
            SharedPreferences sp = MetaDataProxy.getPreferences(context);
            // Stored as epoch milliseconds; commit writes synchronously, so the time is on disk
            // before the method returns.
            sp.edit().putLong(BROWSER_OPEN_TIME, new Date().getTime()).commit();
        }

    }

    public final void sendReferrer(Context context) {
        // A fresh Rest is built per call. Whether a request really goes out is decided inside
        // send.
        Rest r = new Rest(context);
        r.send(createReferenceForReferrer(context));
    }

}
