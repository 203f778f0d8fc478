/*
 * Keeps one player's GameData in a save file under a folder on external storage, encrypted with
 * AES. Each saveData call makes a fresh key, writes it to its own key file first, then writes the
 * data sealed with that key to save.bin, so the two files decrypt only as a pair. loadData reads
 * both back and decrypts them; newGame loads or creates the data and then saves it. Every object
 * read goes through a stream that accepts only expected classes.
 */
package com.vellatro.mijinkopuzzle.objectModel;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

public class DataSerializable  implements Serializable{

	private static final long serialVersionUID = -5780435583128294705L;
	/**
	 * Null until loadData succeeds or newGame runs; saveData seals whatever it holds.
	 */
	private GameData data;
	private File file;
	
	public DataSerializable(){
		//DIRディレクトリを定義
        File DIR = new File (Environment.getExternalStorageDirectory(), "Mijinnkopazuru");
        //DIRが存在しなかった場合は作成
        if(!DIR.exists()){
            boolean mdir = DIR.mkdir();	//makeディレクトリ        
            Log.v("serializable", "make folder " + mdir);
        }
        file = new File(Environment.getExternalStorageDirectory()+ "/Mijinnkopazuru", "save.bin");
       
	}
	
	public void saveData(){
		//鍵の新規作成
		SecretKey key = null;
		try {
			// A new key on each save replaces the stored one, so an older save.bin can no longer
			// be decrypted once this key is written.
			key = KeyGenerator.getInstance("AES").generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		try {
			// If key generation failed, key is null here and the cipher init below fails, leaving
			// save.bin unchanged. A key that can't be written ends the save, so save.bin stays
			// readable with the key already stored.
			saveKey(".key.dat", key);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		Cipher cipher;
		try {
			
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Serializes data and encrypts the resulting bytes with the key just stored.
			SealedObject sealedObj = new SealedObject(
			        data, cipher
			);
			
			ObjectOutputStream oos =
			        new ObjectOutputStream(
			                new FileOutputStream(file)
			        );
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rethrows after logging so that saveData stops before save.bin is rewritten.
	 */
	private void saveKey(String path,Object obj) throws Exception{
		FileOutputStream    fos     = null;
		ObjectOutputStream  oos     = null;
		try {
			fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+ "/Mijinnkopazuru", path));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	public boolean loadData(){
		boolean noError = false;
		// Null when save.bin is missing or unreadable; unseal then throws on the null and the
		// method returns false.
		SealedObject SealObj = (SealedObject)loadClassFile(file);
		try {
			SecretKey key = (SecretKey)loadKey(".key.dat");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Assigned only after decryption and the class checks succeed, so a failed load leaves
			// the previous value in place.
			data = (GameData) unseal(SealObj, cipher);
			noError = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return noError;
	}
	
	public void newGame(){
		// An existing in-memory GameData is kept and only re-saved; otherwise the saved game is
		// loaded, and a fresh GameData is used when that fails.
		if(data == null) {
			if(!loadData()){
				data = new GameData();
			} 
		}
		saveData();
	}
	
	/**
	 * Read errors are logged and give null instead of an exception, so loadData sees them only as
	 * a failed cipher init; only closing the streams can throw.
	 */
	private Object loadKey(String path) throws Exception{
		FileInputStream     fis     = null;
		ObjectInputStream   ois     = null;
		Object obj = null;
		
		try {
			fis = new FileInputStream(new File(Environment.getExternalStorageDirectory()+ "/Mijinnkopazuru", path));
			ois = openObjectStream(fis, SecretKey.class);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				ois.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		return obj;
	}
	
	public GameData getData(){
		return data;
	}
	
	public Object loadClassFile(File f)
	{
		// Accepts only SealedObject and primitive arrays such as its byte[] content.
		try (FileInputStream fis = new FileInputStream (f); ObjectInputStream ois = openObjectStream(fis, SealedObject.class))
		{
			return(ois.readObject());
		}
		catch (Exception ex)
		{
			Log.v("Serializable ", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
			return null;
			
		}
   }

	private static Object unseal(SealedObject sealed, Cipher cipher) throws Exception {
		// Reads the ciphertext from the encryptedContent field, which is protected on Android and
		// private on a desktop JVM, so it is read by reflection.
		java.lang.reflect.Field field = SealedObject.class.getDeclaredField("encryptedContent");
		field.setAccessible(true);
		byte[] content = (byte[]) field.get(sealed);
		// The cipher must be in decrypt mode with the key that sealed the object; the plaintext is
		// then read under the same checks, allowing only GameData.
		ObjectInputStream ois = openObjectStream(
				new ByteArrayInputStream(cipher.doFinal(content)), GameData.class);
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * resolveClass runs for each class descriptor in the stream. A class passes if it is a
	 * primitive array or is assignable to one of allowed, so any SecretKey implementation passes a
	 * SecretKey check; any other class throws InvalidClassException.
	 */
	private static ObjectInputStream openObjectStream(InputStream in, final Class<?>... allowed) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cls = super.resolveClass(desc);
				if (cls.isArray() && cls.getComponentType().isPrimitive()) {
					return cls;
				}
				for (Class<?> type : allowed) {
					if (type.isAssignableFrom(cls)) {
						return cls;
					}
				}
				throw new InvalidClassException(desc.getName(), "unexpected class in stream");
			}
		};
	}
}
