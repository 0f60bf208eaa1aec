/*
 * Exposes the app's older SharedPreferences file "eco.app.brarefen" to Flutter over the
 * "legacy_shared_prefs" channel, so stored login values and other entries can be read and the
 * login entries removed. setupChannel registers handleMethodCall, which dispatches by method name
 * to static helpers. Each helper opens the same file through the application context, so results
 * do not depend on which context was passed in. Failures inside the helpers are caught and turned
 * into null, an error string or false rather than a channel error.
 */
package app.brarefen.bridge;

import channel.MethodCallInfo;
import channel.MethodChannelWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

/**
 * 기존 SharedPreferences 데이터를 읽기 위한 클래스
 * - Legacy "eco.app.brarefen" SharedPreferences 정리
 */
public class LegacyPrefs {
    /**
     * Stored by setupChannel, but the registered handler uses the captured parameter rather than
     * this field.
     */
    public Context context;

    // 기존 SharedPreferences 이름
    private static final String LEGACY_PREFS_NAME = "eco.app.brarefen";

    // 기존 키 이름들
    private static final String KEY_BRAREFEN_LOGIN_ID = "BRAREFEN_LOGIN_ID";
    private static final String KEY_BRAREFEN_LOGIN_PW = "BRAREFEN_LOGIN_PW";

    public void setupChannel(FlutterEngine binding, Context context) {
        this.context = context;

        MethodChannelWrapper channel = new MethodChannelWrapper(
            binding.getDartExecutor().getBinaryMessenger(),
            "legacy_shared_prefs"
        );

        channel.setMethodCallHandler((call, result) -> {
            handleMethodCall(context, call, result);
        });
    }

    /**
     * Every branch answers the result once. Only "getSharedData" with a missing or null "key"
     * argument answers with the INVALID_ARGUMENT error.
     */
    public static void handleMethodCall(Context context, MethodCallInfo call, MethodChannelWrapper.MethodResult result) {
        if (call.method.equals("getUserId")) {
            String userId = getLoginId(context);
            result.success(userId);
        } else if (call.method.equals("getUserPw")) {
            String userPw = getLoginPw(context);
            result.success(userPw);
        } else if (call.method.equals("clearLegacyUserData")) {
            boolean cleared = clearLegacyLoginData(context);
            result.success(cleared);
        } else if (call.method.equals("getSharedData")) {
            // key를 받아서 해당 키로 데이터 조회
            String key = (String) call.argument("key");
            if (key != null) {
                String value = getSharedValue(context, key);
                result.success(value);
            } else {
                result.error("INVALID_ARGUMENT", "Key cannot be null", null);
            }
        } else if (call.method.equals("getAllKeys")) {
            // 모든 키-값 쌍 반환
            Map<String, ?> allData = getAllSharedData(context);
            result.success(allData);
        } else if (call.method.equals("getPrefsInfo")) {
            // SharedPreferences 정보 반환
            String info = getPrefsInfo(context);
            result.success(info);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 기존 SharedPreferences에서 로그인 ID 조회
     * @return 로그인 ID (없으면 null)
     */
    public static String getLoginId(Context context) {
        return getSharedValue(context, KEY_BRAREFEN_LOGIN_ID);
    }

    /**
     * 기존 SharedPreferences에서 로그인 PW 조회
     * @return 로그인 PW (없으면 null)
     */
    public static String getLoginPw(Context context) {
        return getSharedValue(context, KEY_BRAREFEN_LOGIN_PW);
    }

    /**
     * 기존 SharedPreferences에서 키로 값 조회
     * @param key 조회할 키
     * @return 해당 키의 값 (없으면 null)
     */
    public static String getSharedValue(Context context, String key) {
        // getString with a null default returns null for an absent key. A key holding a non-string
        // value makes getString throw ClassCastException, which the catch also turns into null.
        try {
            // ApplicationContext를 사용하여 패키지별 SharedPreferences 접근
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext.getSharedPreferences(
                LEGACY_PREFS_NAME,
                Context.MODE_PRIVATE
            );

            // 디버깅을 위해 모든 키 정보 로그 출력
            Map<String, ?> allEntries = prefs.getAll();
            Log.d("LegacySharedPrefs", "=== SharedPreferences 디버깅 정보 ===");
            Log.d("LegacySharedPrefs", "파일명: " + LEGACY_PREFS_NAME);
            Log.d("LegacySharedPrefs", "패키지명: " + appContext.getPackageName());
            Log.d("LegacySharedPrefs", "데이터베이스 경로: " + appContext.getApplicationInfo().dataDir + "/shared_prefs/" + LEGACY_PREFS_NAME + ".xml");
            Log.d("LegacySharedPrefs", "전체 키 개수: " + allEntries.size());

            if (allEntries.isEmpty()) {
                Log.w("LegacySharedPrefs", "⚠️ SharedPreferences 파일이 비어있습니다!");
                Log.w("LegacySharedPrefs", "파일 경로를 확인하세요: " + appContext.getApplicationInfo().dataDir + "/shared_prefs/");
            } else {
                Log.d("LegacySharedPrefs", "저장된 모든 키:");
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    Object value = entry.getValue();
                    // 로그인 비밀번호 등이 있을 수 있어 값 대신 길이만 출력
                    String valueStr = value != null ? "(길이: " + value.toString().length() + ")" : "null";
                    Log.d("LegacySharedPrefs", "  - " + entry.getKey() + " = " + valueStr);
                }
            }

            String result = prefs.getString(key, null);
            Log.d("LegacySharedPrefs", "요청한 키: " + key);
            Log.d("LegacySharedPrefs", "반환값: " + (result != null ? "존재함 (길이: " + result.length() + ")" : "null"));
            Log.d("LegacySharedPrefs", "=====================================");

            return result;
        } catch (Exception e) {
            Log.e("LegacySharedPrefs", "Error getting shared data for key: " + key, e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Legacy SharedPreferences의 모든 데이터 조회
     * @return 모든 키-값 쌍 (실패 시 null)
     */
    public static Map<String, ?> getAllSharedData(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext.getSharedPreferences(
                LEGACY_PREFS_NAME,
                Context.MODE_PRIVATE
            );
            // SharedPreferences documents that the map from getAll must not be modified; it is
            // returned to the caller unchanged.
            return prefs.getAll();
        } catch (Exception e) {
            Log.e("LegacySharedPrefs", "Error getting all shared data", e);
            return null;
        }
    }

    /**
     * Legacy SharedPreferences의 상세 정보 조회
     * @return SharedPreferences 정보 문자열
     */
    public static String getPrefsInfo(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            Map<String, ?> allEntries = appContext.getSharedPreferences(
                LEGACY_PREFS_NAME,
                Context.MODE_PRIVATE
            ).getAll();

            // A file with keys A and B yields four header lines, then a blank line, "저장된 키 목록:", "
            // - A" and "  - B", in the map's iteration order; values are never included.
            StringBuilder info = new StringBuilder();
            info.append("파일명: ").append(LEGACY_PREFS_NAME).append("\n");
            info.append("패키지명: ").append(appContext.getPackageName()).append("\n");
            info.append("데이터베이스 경로: ").append(appContext.getApplicationInfo().dataDir)
                .append("/shared_prefs/").append(LEGACY_PREFS_NAME).append(".xml\n");
            info.append("전체 키 개수: ").append(allEntries.size()).append("\n");

            if (!allEntries.isEmpty()) {
                info.append("\n저장된 키 목록:\n");
                for (String key : allEntries.keySet()) {
                    info.append("  - ").append(key).append("\n");
                }
            }

            return info.toString();
        } catch (Exception e) {
            Log.e("LegacySharedPrefs", "Error getting prefs info", e);
            // Errors come back as a normal string starting with "오류 발생: ", not as a channel error,
            // so callers must inspect the text.
            return "오류 발생: " + e.getMessage();
        }
    }

    /**
     * 기존 SharedPreferences의 로그인 정보 삭제
     * @return 삭제 성공 여부
     */
    public static boolean clearLegacyLoginData(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext.getSharedPreferences(
                LEGACY_PREFS_NAME,
                Context.MODE_PRIVATE
            );

            // 데이터가 없으면 성공으로 처리
            if (prefs.getAll().isEmpty()) {
                Log.i("LegacySharedPrefs", "ℹ️ 삭제할 Legacy 데이터가 없음");
                return true;
            }

            // Only the ID and PW keys are removed and other legacy keys stay. apply writes
            // asynchronously, so the true that follows means the edit was queued, not that the
            // disk write finished.
            prefs.edit()
                .remove(KEY_BRAREFEN_LOGIN_ID)
                .remove(KEY_BRAREFEN_LOGIN_PW)
                .apply();

            Log.i("LegacySharedPrefs", "✅ Legacy SharedPreferences 로그인 정보 삭제 완료");
            return true;
        } catch (Exception e) {
            Log.e("LegacySharedPrefs", "❌ Legacy SharedPreferences 삭제 실패", e);
            return false;
        }
    }
}
