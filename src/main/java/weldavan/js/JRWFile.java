package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.IJs;
import meltera.rt.IRWFile;
import meltera.rt.IVal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 文件读取类
 * 
 */
@SuppressLint("UseSparseArrays")
public class JRWFile {

	IJs js;
	HashMap<Integer, IRWFile> iRWFiles;

	public JRWFile(IJs js) {
		this.js = js;
		iRWFiles = new HashMap<Integer, IRWFile>();
	}

	/**
	 * 初始化IRWFile
	 * 
	 * @param id
	 *            ID
	 */
	public void initIRWFile1(int id) {
		// Any IRWFile already at this id is closed and replaced.
		IRWFile ifile = new IRWFile();
		if (iRWFiles.get(id) != null) {
			iRWFiles.get(id).closeRead();
		}
		iRWFiles.put(id, ifile);
	}

	/**
	 * 初始化IRWFile
	 * 
	 * @param id
	 *            ID
	 */
	public void initIRWFile2(int id, String path) {

		InputStream input = null;
		try {
			// The path is resolved inside the app's assets. If opening fails, the trace is printed
			// and the IRWFile is still built and registered with a null stream.
			input = IVal.context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		IRWFile ifile = new IRWFile(input);
		if (iRWFiles.get(id) != null) {
			iRWFiles.get(id).closeRead();
		}
		iRWFiles.put(id, ifile);
	}

	/**
	 * 关闭读取
	 * 
	 * @param id
	 *            ID
	 */
	public void closeRead(int id) {
		iRWFiles.get(id).closeRead();
	}

	/**
	 * 读取整形
	 * 
	 * @param id
	 *            ID
	 * @return
	 */
	public int readInt32(int id) {
		return iRWFiles.get(id).readInt32();
	}

	/**
	 * 读取字符串
	 * 
	 * @param id
	 *            ID
	 * @return
	 */
	public String readUstring(int id) {
		return iRWFiles.get(id).readUstring();
	}

	/**
	 * 读取布尔
	 * 
	 * @param id
	 *            ID
	 * @return
	 */
	public boolean readBool(int id) {
		return iRWFiles.get(id).readBool();
	}

	/**
	 * 读取安卓音频类（MS）
	 * 
	 * @param id
	 *            ID
	 * @return
	 */
	public String readMs(int id) {
		return iRWFiles.get(id).readMs();
	}

	/**
	 * 获取文件大小
	 * 
	 * @param num
	 *            大小
	 * @return
	 */
	public String FileSize(int num) {
		// FileSize, GetFileName, GetFileEnd and GetFilePath are static and do not depend on any
		// registered id.
		return IRWFile.FileSize(num);
	}

	/**
	 * 读取字符串
	 * 
	 * @param id
	 *            ID
	 * @return
	 */
	public String readString(int id) {
		return iRWFiles.get(id).readString();
	}

	/**
	 * 获取文件名
	 * 
	 * @param str
	 *            路径
	 * @return
	 */
	public String getFileName(String str) {
		return IRWFile.GetFileName(str);
	}

	/**
	 * 获取文件后缀名
	 * 
	 * @param str
	 *            路径
	 * @return
	 */
	public String getFileEnd(String str) {
		return IRWFile.GetFileEnd(str);
	}

	/**
	 * 获取文件路径
	 * 
	 * @param str
	 *            路径
	 * @return
	 */
	public String getFilePath(String str) {
		return IRWFile.GetFilePath(str);
	}
}
