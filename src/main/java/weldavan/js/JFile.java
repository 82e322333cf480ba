package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.IFile;
import meltera.rt.IJs;

import java.util.HashMap;

//文件类
@SuppressLint("UseSparseArrays")
public class JFile {

	IJs js;
	HashMap<Integer, IFile> IFiles;

	@SuppressLint("UseSparseArrays")
	public JFile(IJs js) {
		this.js = js;
		IFiles = new HashMap<Integer, IFile>();
	}

	/** Opens the store of the given name under id (the other calls need it first). */
	public void initIFile(int id, String name) {
		IFiles.put(id, new IFile(name));
	}

	/**
	 * 写出字符类型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @param data
	 *            值
	 * @return 布尔值
	 */
	public boolean writerString(int id, String key, String data) {
		

		// Every writer returns false when no IFile is registered at id. A true result only means
		// the call reached the IFile.
		if (IFiles.get(id) == null) {
			return false;
		} else {
			IFiles.get(id).writerString(key, data);
		}
		return true;
	}

	/**
	 * 写出整型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @param data
	 *            值
	 * @return 布尔值
	 */
	public boolean writeInt(int id, String key, int data) {
		

		if (IFiles.get(id) == null) {
			return false;
		} else {
			IFiles.get(id).writeInt(key, data);
		}
		return true;
	}

	/**
	 * 写出长整型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @param data
	 *            值
	 * @return 布尔值
	 */
	public boolean writeLong(int id, String key, long data) {
		

		if (IFiles.get(id) == null) {
			return false;
		} else {
			IFiles.get(id).writeLong(key, data);
		}
		return true;
	}

	/**
	 * 写出浮点型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @param data
	 *            值
	 * @return 布尔值
	 */
	public boolean writeFloat(int id, String key, float data) {
	
		if (IFiles.get(id) == null) {
			return false;
		} else {
			IFiles.get(id).writeFloat(key, data);
		}
		return true;
	}

	/**
	 * 读取字符串
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @return 值
	 */
	public String readString(int id, String key) {

		// An unknown id reads back as "", 0 or 0f. A missing file therefore cannot be told apart
		// from a stored empty or zero value.
		if (IFiles.get(id) == null) {
			return "";
		} else {
			return IFiles.get(id).readString(key);
		}

	}

	/**
	 * 读取整型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @return 值
	 */
	public int readInt(int id, String key) {

		if (IFiles.get(id) == null) {
			return 0;
		} else {
			return IFiles.get(id).readInt(key);
		}

	}

	/**
	 * 读取长整型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @return 值
	 */
	public long readLong(int id, String key) {

		if (IFiles.get(id) == null) {
			return 0;
		} else {
			return IFiles.get(id).readLong(key);
		}

	}

	/**
	 * 读取浮点型
	 * 
	 * @param id
	 *            文件ID
	 * @param key
	 *            键
	 * @return 值
	 */
	public float readFloat(int id, String key) {

		if (IFiles.get(id) == null) {
			return 0f;
		} else {
			// The IFile reader for floats is named realFloat.
			return IFiles.get(id).realFloat(key);
		}

	}

}
