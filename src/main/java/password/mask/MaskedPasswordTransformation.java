/*
 * Hides password text by returning a wrapper that keeps the source's length and sub-ranges but
 * yields the first character of mask at every index. The inner class reads the outer mask field on
 * each call, so reassigning mask also changes sequences already handed out.
 */
package password.mask;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 将密码中的每个字符都显示为掩码字符串的首字符
 */
public class MaskedPasswordTransformation extends PasswordTransformationMethod {

    public String mask;

    public MaskedPasswordTransformation(String mask) {
        this.mask = mask;
    }

    @Override
    public CharSequence getTransformation(CharSequence s, View view) {
        return new MaskedCharSequence(s);
    }

    public class MaskedCharSequence implements CharSequence {
        public CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            // The index is ignored, and an empty mask makes every call throw
            // StringIndexOutOfBoundsException.
            return mask.charAt(0);
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(source.subSequence(start, end));
        }

    }

}
