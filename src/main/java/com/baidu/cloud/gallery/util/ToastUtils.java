/*
 * Shows short messages and error dialogs through a static application context, which init must set
 * before any other call. The show overloads build a fresh toast per call. showToast,
 * showToastShort, showToastLong and showToastCancleBefore instead share one cached toast whose
 * text is replaced, so a new message overwrites the visible one rather than waiting behind it.
 * showError maps a numeric error to a title and description resource pair and fills a
 * caller-supplied dialog. showGroupAlbumError and the message-center methods turn an HttpResponse
 * error or a raw code into a toast string.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;

public class ToastUtils {
    /**
     * Holds the application context rather than an activity, so this static field does not keep an
     * activity alive; it is null until init runs.
     */
    private static Context mAppContext;

    public static void init(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Each call creates a new toast, so rapid calls are shown one after another rather than
     * replacing each other.
     */
    public static void show(String content) {
        Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(mAppContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gravity and offsets apply to this new toast only; the shared cached toast is not affected.
     */
    public static void show(String content, int gravity, int xOffset, int yOffset) {
        Toast t = Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT);
        t.setGravity(gravity, xOffset, yOffset);
        t.show();
    }

    /**
     * Single toast reused by showToast and showToastCancleBefore; it is created lazily on first
     * use and then kept in this static field.
     */
    private static Toast toast;

    /**
     * The context is used only when the cached toast is first created; later calls just change its
     * duration and text and show it again.
     */
    private static void showToast(Context context, String message, int duration) {
        if (null == toast) {
            toast = Toast.makeText(context, message, duration);
        }
        // Duration is set on every call because a reused toast would otherwise keep the duration
        // from an earlier message.
        toast.setDuration(duration);
        toast.setText(message);
        toast.show();
    }

    /**
     * Unlike showToast, this sets no duration, so the toast keeps whichever duration it was
     * created with or last given; after a showToastLong call it stays LENGTH_LONG.
     */
    public static void showToastCancleBefore(int resId) {
        if (null == toast) {
            toast = Toast.makeText(mAppContext, resId, Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }

    public static void showToastShort(String str) {
        showToast(mAppContext, str, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int strID) {
        // The resource is resolved to text first because showToast takes a string.
        showToast(mAppContext, mAppContext.getString(strID), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String str) {
        showToast(mAppContext, str, Toast.LENGTH_LONG);
    }

    public static void showToastLong(int textID) {
        showToast(mAppContext, mAppContext.getString(textID), Toast.LENGTH_LONG);
    }

    /**
     * The switch only picks resource strings, and nothing is shown unless dialog is non-null.
     * Codes not listed fall to the default, which uses the same title and description as 341001;
     * an error of 0, for example, shows the exception title with that text.
     */
    public static void showError(AlertDialogWithSingleButton dialog, int error, String errorMsg) {
        String sTitle = "";
        String sDesc = "";

        // Several codes share strings: 341001, 345010 and 345016 fall through to one case, and
        // 345011, 345012 and 345013 share a title but each has its own description.
        switch (error) {
            case 1000: {
                sTitle = mAppContext.getResources().getString(R.string.network_error_title);
                sDesc = mAppContext.getResources().getString(R.string.network_error);
                break;
            }

            case 341001:
            case 345010:
            case 345016: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_exception);
                sDesc = mAppContext.getResources()
                        .getString(R.string.anniversary_error_341001);
                break;
            }

            case 341035: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_341035_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_341035);
                break;
            }

            case 345001: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345001_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345001);
                break;
            }

            case 345002: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345002_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345002);
                break;
            }

            case 345004: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345004_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345004);
                break;
            }

            // 345008 reuses the general exception title with a description of its own.
            case 345008: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_exception);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345008);
                break;
            }

            case 345011: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_info_uncomplete);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345011);
                break;
            }

            case 345012: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_info_uncomplete);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345012);
                break;
            }

            case 345013: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_info_uncomplete);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345013);
                break;
            }

            case 345014: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345014_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345014);
                break;
            }

            case 345017: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345017_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345017);
                break;
            }

            case 345018: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345018_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345018);
                break;
            }

            case 345019: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345019_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345019);
                break;
            }

            // 345020 uses the resources named after 345019 with a code_overdue suffix rather than
            // resources named 345020.
            case 345020: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345019_code_overdue_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345019_code_overdue);
                break;
            }

            case 345025: {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_345025_title);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_345025);
                break;
            }

            default: // 预防新增的未考虑到的错误
            {
                sTitle = mAppContext.getResources().getString(
                        R.string.anniversary_error_exception);
                sDesc = mAppContext.getResources().getString(R.string.anniversary_error_341001);
                break;
            }
        }

        // Before the dialog shows, the soft keyboard is hidden from the owner activity's focused
        // view. This step is skipped when the dialog has no owner activity, the input method is
        // not active, or nothing has focus.
        if (null != dialog) {
            if (null != dialog.getOwnerActivity()) {
                InputMethodManager imm = (InputMethodManager) mAppContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && dialog.getOwnerActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(
                            dialog.getOwnerActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }

            // Title and description are set right before show, so they replace any text a previous
            // showError call left on the same dialog.
            dialog.setTiltle(sTitle);
            dialog.setDesc(sDesc);

            dialog.show();
        }
    }

    /**
     * A null response, code 1000 and any unlisted code all show the same unknown-error string;
     * codes 901 through 924 each have their own string resource.
     */
    public static void showGroupAlbumError(HttpResponse resp) {
        if (null == resp) {
            show(R.string.group_album_unknown_error);
        } else {
            switch (resp.error) {
                case 901: {
                    show(R.string.group_album_error_901);
                    break;
                }
                case 902: {
                    show(R.string.group_album_error_902);
                    break;
                }
                case 903: {
                    show(R.string.group_album_error_903);
                    break;
                }
                case 904: {
                    show(R.string.group_album_error_904);
                    break;
                }
                case 905: {
                    show(R.string.group_album_error_905);
                    break;
                }
                case 906: {
                    show(R.string.group_album_error_906);
                    break;
                }
                case 907: {
                    show(R.string.group_album_error_907);
                    break;
                }

                case 908: {
                    show(R.string.group_album_error_908);
                    break;
                }

                case 909: {
                    show(R.string.group_album_error_909);
                    break;
                }

                case 910: {
                    show(R.string.group_album_error_910);
                    break;
                }

                case 911: {
                    show(R.string.group_album_error_911);
                    break;
                }

                case 912: {
                    show(R.string.group_album_error_912);
                    break;
                }

                case 913: {
                    show(R.string.group_album_error_913);
                    break;
                }

                case 914: {
                    show(R.string.group_album_error_914);
                    break;
                }
                case 915: {
                    show(R.string.group_album_error_915);
                    break;
                }

                case 916: {
                    show(R.string.group_album_error_916);
                    break;
                }

                case 917: {
                    show(R.string.group_album_error_917);
                    break;
                }

                case 918: {
                    show(R.string.group_album_error_918);
                    break;
                }

                case 919: {
                    show(R.string.group_album_error_919);
                    break;
                }

                case 920: {
                    show(R.string.group_album_error_920);
                    break;
                }

                case 921: {
                    show(R.string.group_album_error_921);
                    break;
                }

                case 922: {
                    show(R.string.group_album_error_922);
                    break;
                }

                case 923: {
                    show(R.string.group_album_error_923);
                    break;
                }

                case 924: {
                    show(R.string.group_album_error_924);
                    break;
                }

                case 1000: {
                    show(R.string.group_album_unknown_error);
                    break;
                }

                default: {
                    show(R.string.group_album_unknown_error);
                    break;
                }
            }
        }
    }

    /**
     * A null response is passed on as -1.
     */
    public static void showMsgCenterError(HttpResponse resp) {
        if (null == resp) {
            _showMsgCenterError(-1);
        } else {
            _showMsgCenterError(resp.error);
        }
    }

    public static void showMsgCenterErrorForErrorCode(int errorCode) {
        _showMsgCenterError(errorCode);
    }

    /**
     * Skips the code mapping and shows the given string resource directly.
     */
    public static void showMsgCenterErrorForResId(int resId) {
        show(resId);
    }

    /**
     * The code argument is not read, so every path through showMsgCenterError and
     * showMsgCenterErrorForErrorCode ends in the unknown-error toast.
     */
    private static void _showMsgCenterError(int errorCode) {
        show(R.string.group_album_unknown_error);
    }
}
