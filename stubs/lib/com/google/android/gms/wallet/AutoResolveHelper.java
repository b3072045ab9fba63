// Stands in for play-services-wallet's AutoResolveHelper, which shows the wallet's own screen when
// a call needs the user's confirmation and reports the outcome to the activity's
// onActivityResult. The wallet app is a payment service this machine lacks, and no version of the
// wallet library is served.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The wallet's confirmation screen is not there, so its answer is the one set by
 * setResolutionResult: "cancelled" (the user closed the screen) unless a test sets another.
 */
public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static int resolutionResultCode = Activity.RESULT_CANCELED;
    private static Intent resolutionData;

    private AutoResolveHelper() {
    }

    /**
     * Sets what the wallet's confirmation screen answers from now on.
     */
    public static void setResolutionResult(int resultCode, Intent data) {
        resolutionResultCode = resultCode;
        resolutionData = data;
    }

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> completed) {
                Exception exception = completed.getException();
                if (completed.isSuccessful()) {
                    deliverResult(activity, requestCode, Activity.RESULT_OK, new Intent());
                } else if (exception instanceof ResolvableApiException) {
                    deliverResult(activity, requestCode, resolutionResultCode, resolutionData);
                } else {
                    int errorCode = exception instanceof ApiException
                            ? ((ApiException) exception).getStatusCode()
                            : CommonStatusCodes.INTERNAL_ERROR;
                    deliverResult(activity, requestCode, RESULT_ERROR,
                            new Intent().putExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", errorCode));
                }
            }
        });
    }

    /**
     * Hands the outcome to the activity as the framework hands back the result of an activity
     * started for a result.
     */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // Called at once from the task's completion listener; the real helper answers only
            // after its own screen returns.
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
