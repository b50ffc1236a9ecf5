/*
 * Runs three separate tamper checks against the current Unity activity and process. The first
 * reports whether any installed package name matches a fixed blocklist, the second whether the
 * process runs as UID 0, and the third whether the app's first signing signature fails to end with
 * a fixed suffix. Each check returns true when it trips and logs what it found through DebugLog.
 * The two checks that use the activity return false while UnityPlayer.currentActivity is null, so
 * they only mean something once an activity exists.
 */
package com.calvotor.PhantasyStarOnline2es.detectcracking;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class DetectCracking {

    /**
     * Suffix that the first signature's hex character string must end with; only its tail is
     * compared, through endsWith.
     */
    private static String KEY = "575014c73cc0c8b3bec1";    // 正規鍵

    public boolean hasCrackingApplications() {

        // Without a current activity there is no PackageManager to ask, so the check reports no
        // detection.
        if (UnityPlayer.currentActivity == null) return false;

        boolean isDetectCracking = false;

        // インストール済みアプリの一覧を取得
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // インストールされているアプリを一覧表示する
        for (int i = 0; i < applications.size(); i++) {
            ApplicationInfo app = applications.get(i);
            // チートアプリが入っていないか検出
            for (int j = 0; j < CrackingApps.length; j++) {
                // A match sets the flag but scanning goes on, so every blocklisted package that is
                // present gets logged.
                if (app.packageName.equals(CrackingApps[j])) {
                    DebugLog.d("DetectCracking", "detect cracking app:" + app.packageName);
                    isDetectCracking = true;
                }
            }

            // システムアプリでないこと
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) continue;
            // 何らかのアプリがインストールされている
            DebugLog.d("DetectCracking", "installed app:" + app.packageName);
        }

        DebugLog.d("DetectCracking", "hasCrackingApplications=" + isDetectCracking);
        return isDetectCracking;
    }

    public  boolean isRootProcess() {
        int uid = Process.myUid();
        // UID 0 is root, so this trips only when the app process itself runs with root's UID.
        boolean isRootProcess = (uid == 0);
        DebugLog.d("DetectCracking", "UID=" + uid);
        DebugLog.d("DetectCracking", "isRootProcess=" + isRootProcess);
        return isRootProcess;
    }

    public boolean isChangedApplicationBinary() {

        if (UnityPlayer.currentActivity == null) return false;

        // 署名検証
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    UnityPlayer.currentActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // Each pass reads index 0, so the result rests on the first signature alone; an empty
            // array skips the loop and yields false.
            for (int i = 0; i < packageInfo.signatures.length; i++) {

                // signatures[0]、ここだけを利用します
                Signature signature = packageInfo.signatures[0];
                DebugLog.d("DetectCracking", "sign:" + signature.toCharsString());

                // A string whose last characters equal KEY passes; any other tail returns true at
                // once.
                if(signature.toCharsString().endsWith(KEY) == false)
                {
                    DebugLog.d("DetectCracking", "invelid sign.");
                    return true;
                }
            }
        }
        catch(Exception e) {
                // Any exception, including a failed package lookup, is only printed, and control
                // falls through to return false, so an error counts as unmodified.
                e.printStackTrace();
        }

        return false;
    }

    // チートアプリの一覧
    private static String[] CrackingApps = {

            "com.cih.game_cih",  //Game Guardian (com.cih.game_cih)
            "eu.chainfire.supersu",  //SuperSU (super user)
            "com.noshufou.android.su",  //SuperUser (super user)
            "org.cheatengine.cegui",  //Cheat Engine
            "apps.zhasik007.hack",  //СкаТчАТь вСЛОМ ИГРы
            "cc.madkite.freedom",  //Freedom
            "cn.mm.gk",  //記不起中文名（かい～の～に...）
            "catch_.me_.if_.you_.can_",  //catch_ me_ if_ you_ can_
            "net.hackerbot.hbsiteapp",  //HBSiteApp
            "ru.yFarPSsi.lSWLCBgGE",  //Grabpak Free
    };
}
