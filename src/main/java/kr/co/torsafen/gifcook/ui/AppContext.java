package kr.co.torsafen.gifcook.ui;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 전역 어플리케이션의 컨텍스트를 사용하기 위함
 */
public class AppContext {
    private static Context appContext = null;
    private AppContext() {}

    /**
     * Null until setAppContext has been called.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(@android.support.annotation.NonNull Context context) {
        // Keeps the application context, so no Activity is held in this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * Load native library in safe way.
     *
     * @param libName native library name
     * @param suffix suffix appended to the library name
     */
    public static void loadLibrary(Context context, String libName, String suffix) {
        try {
            // 기본 로드
            System.loadLibrary(libName + suffix);
        } catch (UnsatisfiedLinkError e) {
            LibraryInstaller.loadLibrary(resolveApplication(context), libName, suffix);
        }
    }

	/**
	 * Application 컨텍스트를 알아내는 메소드
	 * context가 null일 경우 ActivityThread.currentApplication()을 리플렉션으로 호출한다.
	 */
	static Context resolveApplication(Context context) {
		if (context == null) {
			try {
				final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				final Method method = activityThreadClass.getDeclaredMethod("currentApplication", new Class[] {});
				context = (Context) method.invoke(null, new Object[] {});

			} catch (final Exception e) {
				context = null;
			}
		}
		return context;
	}

}
