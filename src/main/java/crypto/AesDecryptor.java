/*
 * Decrypts AES in CTR mode without padding: the text carries the data and the IV around a
 * delimiter, and both parts and the key are decoded to bytes by ByteCodec.
 */
package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
        /**
         * AES/CTR 解密，text 格式为 "数据%IV1%IV"。
         */
        public static String decrypt(String aki, String text) throws Exception {
        final String delimiter = "%IV1%";
        // Text without the delimiter yields one element, so split[1] throws.
        String[] split = text.split(delimiter);
        byte[] data = ByteCodec.decode(split[0]);
        byte[] iv = ByteCodec.decode(split[1]);
        SecretKeySpec keySpec = new SecretKeySpec(ByteCodec.decode(aki), "AES");

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] res = cipher.doFinal(data);
        return new String(res);
    }
}
