/*
 * Shared money helpers for the pay screens. checkMoneyFormat is the core: it turns user text into
 * a plain two-decimal string such as "1234.50" and reports validity through an optional callback.
 * formatMoney, isMoneyZero and parseMoney all build on it, so the integer that parseMoney returns
 * is in hundredths. limitInput attaches a watcher that trims typed text to two decimals, and
 * checkPaperAndToast checks an amount against a note count and shows a toast on each rejection.
 * The other helpers are stateless string conversions.
 */
package com.ralnetia.guiren.ui.pay;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class PayUtil {

    /**
     * Receives the outcome of one checkMoneyFormat call; when a callback is given, exactly one of
     * its two methods runs per call.
     */
    public interface OnCheckedCallback {
        public void onWrong();
        public void onCorrect();
    }

    /**
     * 检验钱字符串
     *
     * @param str
     * @param callback
     *            不为null时有效
     * @return
     */
    public static String checkMoneyFormat(String str, OnCheckedCallback callback) {
        // The US locale fixes '.' as the decimal point whatever the device language. Minimum and
        // maximum fraction digits of 2 force exactly two decimals, and one minimum integer digit
        // gives "0.50" rather than ".50".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMinimumIntegerDigits(1);
        // Fallback returned for empty or unparseable input, so callers still get a numeric string.
        String formatString = "0.00";
        if (str.length() == 0) {
            if (callback != null) {
                callback.onWrong();
            }
        } else {
            try {
                // A parse failure jumps to the catch before this assignment, which leaves "0.00".
                formatString = numberFormat.format(Double.valueOf(str));
                Logger.d(PayUtil.class, "format = " + formatString);
                if (callback != null) {
                    callback.onCorrect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onWrong();
                }
            }
            // Strips the US grouping separators: "1234.5" formats as "1,234.50" and is returned as
            // "1234.50".
            formatString = formatString.replaceAll(",", "");
        }
        return formatString;
    }

    public static String formatMoney(String money) {
        return checkMoneyFormat(money, null);
    }

    /**
     * True for anything that normalizes to zero, including empty or unparseable text and small
     * values such as "0.004" that round to "0.00".
     */
    public static boolean isMoneyZero(String str) {
        return TextUtils.equals("0.00", checkMoneyFormat(str, null));
    }

    /**
     * 检查纸币，并且弹出提示
     *
     * @param money
     * @param paperNum
     * @return
     */
    public static boolean checkPaperAndToast(String money, int paperNum) {
        // A note count below 1 is a caller error, so it throws instead of showing a toast.
        if (paperNum < 1)
            throw new IllegalArgumentException("paper num can not be less than 1");
        try {
            // Rounded to whole fen, e.g. "12.5" gives 1250 and "0.53" gives 53.
            int amount = (int) Math.round(100 * Double.valueOf(money));// 单位：分
            // Limits in fen: the total must not exceed 500000 (5000.00) or 20000 per note, and
            // must be at least one fen per note. With paperNum 3, amounts from 0.03 to 600.00
            // pass.
            if (amount > 500000) {// 单次總面額限制
                MyUtils.showToast(R.string.paper_amount_limit_once);
                return false;
            } else if (amount > paperNum * 200 * 100) {// 单张限额
                MyUtils.showToast(R.string.paper_amount_limit_single);
                return false;
            } else if (amount < paperNum) {
                MyUtils.showToast(R.string.please_write_correct_amount);
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            MyUtils.showToast(R.string.please_write_correct_amount);
            return false;
        }
    }

    /**
     * 取银行卡号的后四位
     *
     * @param bankCardId
     * @return
     */
    public static String getLast4BankCardId(String bankCardId) {
        // Null becomes "", strings shorter than four characters come back unchanged, and longer
        // ones keep only their tail, so "123456789" gives "6789".
        if (bankCardId == null) {
            bankCardId = "";
        } else if (bankCardId.length() >= 4) {
            bankCardId = bankCardId.substring(bankCardId.length() - 4, bankCardId.length());
        }
        return bankCardId;
    }

    /**
     * 去掉货币符号及首尾空白
     *
     * @param money
     * @return
     */
    public static String getPureMoneyStr(String money) {
        // String.replace removes every ￥ in the string, not just a leading one, before trimming.
        return money == null ? null : money.replace("￥", "").trim();
    }

    /**
     * 加密密码，如果传入null返回null
     *
     * @param password
     * @return
     */
    public static String encodePassword(String password) {
        return password == null ? null : MyUtils.getMessageDigest(password);
    }

    /**
     * 把传入的钱字符串转化为int类型
     *
     * @param moneyStr
     * @return
     */
    public static int parseMoney(String moneyStr) {
        try {
            // Removing the dot from the two-decimal form gives hundredths: "12.5" becomes "12.50"
            // and then 1250. Empty or unparseable text becomes "0.00" and so gives 0.
            int amount = Integer.valueOf(formatMoney(moneyStr).replace(".", ""));
            return amount;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void limitInput(final EditText editText) {
        editText.addTextChangedListener(new MyTextUtils.SoftTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only the first '.' counts; any digits after it beyond the second are cut.
                int dotPos = str.indexOf('.');
                if (dotPos != -1) {
                    int selectionPos = editText.getSelectionStart();

                    // For "12.345" the dot is at index 2 and three digits follow, so the text
                    // becomes "12.34". setText fires this watcher again, but the second pass sees
                    // only two decimals and changes nothing.
                    if (s.length() - 1 - dotPos > 2) {
                        editText.setText(str.substring(0, dotPos + 3));
                        // A cursor that was past the kept digits moves to the new end; otherwise
                        // its old position is still inside the shorter text.
                        if (selectionPos > dotPos + 2) {
                            editText.setSelection(dotPos + 3);
                        } else {
                            editText.setSelection(selectionPos);
                        }
                    }
                }
            }
        });
    }
}
