/*
 * Supplies identity and hashing helpers: a push id read from AppContext with a random UUID as
 * fallback, a hex file digest for one of three algorithms, an MD5 password encoding and a random
 * UUID string. Digests are printed as zero-padded lower-case hex with two characters per byte.
 */
package cn.melrenia.qjm.common;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class IdentityUtils {
	
	/// <summary>
	/// 算法
	/// </summary>
	public enum DigestAlgorithm {
		MD5,
		SHA1,
		SHA256
	}
	
	/**
	 * A non-blank saved id is returned as is. Otherwise a new random UUID is returned without
	 * being saved here, so each such call yields a different value.
	 */
	public static String getPushId() {
		AppContext app = AppContext.getInstance();
		
		String pushid = app.getPushId();
		
		if (!CommonTextUtils.isBlank(pushid)) {
			org.xutils.common.util.LogUtil.e("read from saved pushid:" + pushid);
			
			return pushid;
		}
		
		pushid = randomUuid();
		
		if (!CommonTextUtils.isBlank(pushid)) {
			return pushid;
		}
		
		return randomUuid();
	}
	
	/**
	 * 计算文件Hash
	 *
	 * @return
	 */
	@Nullable
	public static String computeDigest(File file, DigestAlgorithm algorithm) {
		
		// The enum maps to standard algorithm names. The result is null when the algorithm name is
		// blank, when the file cannot be opened, or when reading fails; the file is read in 8 KB
		// chunks.
		String digest = "";
		
		MessageDigest digestAlgorithm;
		
		FileInputStream fis;
		
		switch (algorithm) {
			case MD5:
				digest = "MD5";
				
				break;
			case SHA1:
				digest = "SHA-1";
				
				break;
			case SHA256:
				digest = "SHA-256";
				
				break;
		}
		
		if (CommonTextUtils.isBlank(digest)) {
			return null;
		}
		
		try {
			digestAlgorithm = MessageDigest.getInstance(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] buffer = new byte[8192];
		int len;
		
		try {
			for (; ; ) {
				len = fis.read(buffer);
				
				// With a non-empty buffer, read returns -1 only at end of file, which ends the
				// loop.
				if (len <= 0) {
					break;
				}
				
				digestAlgorithm.update(buffer, 0, len);
			}
			
			// For example, MD5 gives 16 bytes, so the width is 32. BigInteger drops leading zero
			// digits, so a digest beginning with byte 0x0a prints 31 characters until padding
			// restores the leading 0.
			byte[] digestBytes = digestAlgorithm.digest();
			
			// The hex string is left-padded with zeros to two characters per digest byte.
			digest = String.format("%" + (digestBytes.length * 2) + "s", new BigInteger(1, digestBytes).toString(16))
					.replace(' ', '0');
			
			return digest;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * The form a password is sent in at login: its MD5 hash (UTF-8), 32 lower-case hex digits.
	 */
	public static String encode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
		} catch (NoSuchAlgorithmException e) {
			// MD5 must be available on every Java platform, so this checked exception is rethrown
			// unchecked instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	public static String randomUuid() {
		// Returns a random version-4 UUID as a 36-character string with hyphens.
		return UUID.randomUUID().toString();
	}
	
}
