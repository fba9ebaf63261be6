/*
 * Encrypts and decrypts with Triple-DES (DESede) in CBC mode, using an IV of eight zero bytes and
 * no padding. The key and message strings are turned into bytes by ConvertImpl.strToBcd with left
 * padding, and the cipher output is turned back into a string by bcdToStr. Every call builds a
 * fresh key and cipher, and no state is kept between calls.
 */
package ir.dorrora.android.Framework.cryption;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Convertor.IConvert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptographDES
{

	public String Encrypt(String Message, String Key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {

		IConvert convert = ConvertImpl.getInstance();

		byte[] keyBytes = convert.strToBcd(Key, ConvertImpl.EPaddingPosition.PADDING_LEFT);

		// DESedeKeySpec needs at least 24 key bytes and uses only the first 24, so a shorter
		// converted key throws InvalidKeyException.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");

		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		byte[] str = convert.strToBcd(Message,
				ConvertImpl.EPaddingPosition.PADDING_LEFT);
		// With NoPadding, the converted message length must be a multiple of 8 bytes, or doFinal
		// throws IllegalBlockSizeException.
		byte[] encode = cipher.doFinal(str);

		String res = convert.bcdToStr(encode);
		return res;

	}

	public String Decrypt(String Message, String Key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {

		IConvert convert = ConvertImpl.getInstance();

		byte[] keyBytes = convert.strToBcd(Key, ConvertImpl.EPaddingPosition.PADDING_LEFT);

		DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");

		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		// Apart from DECRYPT_MODE, this mirrors Encrypt step for step, so a string encrypted with
		// a key returns to its converted form when decrypted with the same key.
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		byte[] str = convert.strToBcd(Message,
				ConvertImpl.EPaddingPosition.PADDING_LEFT);
		byte[] encode = cipher.doFinal(str);

		String res = convert.bcdToStr(encode);
		return res;
	}
}
