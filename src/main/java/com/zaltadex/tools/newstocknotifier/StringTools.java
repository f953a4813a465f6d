/*
 * Extracts text that sits between marker strings. getArea narrows the content to one region,
 * getValue takes one value, and getLineValue and getLineValues read one or many rows of fields by
 * moving a shared cursor through that region. Each marker array is a chain matched in order; the
 * text starts after the last opening marker and ends before the last closing marker. The two
 * saveToFile overloads write a stream or a string to a file.
 */
package com.zaltadex.tools.newstocknotifier;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StringTools {

	//依次查找bp中的各个开始标签，获取其后至ep结束标签之间的value.
	//bp[] 为开始标签, ep[]为结束标签
	public static String getValue(String bp[],String ep[],String content)throws Exception{
		int pbp = 0, pep = 0;
		if(bp!=null){
			for (int j = 0; j < bp.length; j++) {
				pbp = content.indexOf(bp[j], pbp);
				if (pbp == -1) {
					// A missing marker gives an empty string here rather than an exception.
					return "";
				} else {
					pbp += bp[j].length();
				}
			}
		}else{
			pbp=0;	//如果开始标签为null，则从位置0开始。
		}
		
		// Example: bp {"<b>"}, ep {"</b>"} and "x<b>42</b>" give pbp 4 and pep 6, so the result is
		// "42".
		pep = pbp;	//记录开始标签的位置
		if(ep!=null){
			for (int j = 0; j < ep.length; j++) {
				// Every closing marker is searched from pbp, not from the previous closing match.
				// Only the last one sets the end; the earlier ones only have to exist after pbp.
				pep = content.indexOf(ep[j], pbp);	//从开始标签开始查找结束标签
				if (pep == -1) {
					return "";
				} else {
					pep += ep[j].length();
				}
			}
			
			//由于pep记录的是结束标签的后一位置，所以要去掉结束标签的长度以偏移到结束位置
			pep = pep - ep[ep.length-1].length();
		}else{
			pep=content.length();		//如果结束标签为null，则到字符串末端
		}
		return content.substring(pbp, pep);
	}
	
	//获取BA与EA之间是所有数据
	public static String getArea(String ba[],String ea[],String content)throws Exception{
		int pba = 0, pea = 0;
		
		if(content == null){
			throw new Exception("content is NULL!");
		}
		
		if(ba!=null){
			for (int i = 0; i < ba.length; i++) {
				pba = content.indexOf(ba[i], pba);
				if (pba == -1) {
					return "";
				} else {
					pba += ba[i].length();
				}
			}
		}else{
			pba=0;	//如果开始标签为null，则从位置0开始。
		}
		
		pea = pba;	//记录开始标签的位置
		if(ea!=null){
			for (int i = 0; i < ea.length; i++) {
				// Unlike getValue, each end marker is searched after the previous one, so the
				// chain narrows step by step.
				pea = content.indexOf(ea[i], pea);	//从开始标签开始查找结束标签
				if (pea == -1) {
					return "";
				} else {
					pea += ea[i].length();
				}
			}
			
			//由于pea记录的是结束标签的后一位置，所以要去掉结束标签的长度以偏移到结束位置
			pea = pea - ea[ea.length-1].length();
		}else{
			pea = content.length();		//如果结束标签为null，则到字符串末端
		}
		return content.substring(pba, pea);
	}
	
	//取得一行中所有的项目，bp[0],ep[0]为第一项，以此类推。
	//为提高准确性，可先用ba，ea确定去找的内容。
	public static String[] getLineValue(String ba[],String ea[],String[][]bp,String[][]ep,String content)throws Exception{
		if(bp.length != ep.length){
			throw new Exception("bp.length must equal ep.length!");
		}
		
		if(content == null){
			throw new Exception("content is NULL!");
		}
		
		String[] result = new String[bp.length];
		
		// pbp is shared across fields: each field's search begins where the previous field's
		// closing marker ended, so the fields must appear in that order within the region.
		int pbp = 0,pep=0;
		String aContent = getArea(ba,ea,content);
		
		for(int i=0;i<bp.length;i++){
			if (bp[i] != null) {
				for (int j = 0; j < bp[i].length; j++) {
					pbp = aContent.indexOf(bp[i][j], pbp);
					if (pbp == -1) {
						// Unlike getValue, a missing marker throws instead of returning an empty
						// string.
						throw new Exception("Can not find token [" + bp[i][j] + "]");
					}
					pbp += bp[i][j].length();
				}
			}
			pep = pbp;
			if (ep[i] != null) {
				for (int j = 0; j < ep[i].length; j++) {
					pep = aContent.indexOf(ep[i][j], pbp);
					if (pep == -1) {
						throw new Exception("Can not find token [" + ep[i][j] + "]");
					}
					pep += ep[i][j].length();
				}
				pep = pep - ep[i][ep[i].length-1].length();		//去掉结束标符
			} else {
				pep = aContent.length();
			}

			result[i] = aContent.substring(pbp, pep);
			// Moves past the last closing marker so the next field cannot match inside this one.
			pbp = pep + (ep[i] == null ? 0 : ep[i][ep[i].length-1].length());
			
			// Stopping early leaves the later fields null, and the loop below turns them into
			// empty strings.
			if(pbp >= aContent.length()){
				break;
			}
		}
		for(int i=0;i<result.length;i++){
			if(result[i]==null){
				result[i]="";
			}
		}
		
		return result;
	}
	
	public static String[][] getLineValues(String ba[],String ea[],String[][]bp,String[][]ep,String content)throws Exception{
		if(bp.length != ep.length){
			throw new Exception("bp.length must equal ep.length!");
		}
		
		if(content == null){
			throw new Exception("content is NULL!");
		}
		
		List<String[]>line = new ArrayList<String[]>();
		
		String[] param;
		int pbp = 0,pep=0;
		boolean hasNext=true;
		boolean findLine;
		boolean findb,finde;
		
		String aContent = getArea(ba,ea,content);
		
		Log.v("Test","aContent=" + aContent);
		
		// Each pass reads one row of bp.length fields. pbp carries on into the next row, so rows
		// are read one after another through the region.
		while(hasNext){
			// Example: bp {{"<td>"}}, ep {{"</td>"}} and "<td>a</td><td>b</td>x" give rows {"a"}
			// and {"b"}. No "<td>" follows at 20, so the scan stops there.
			param = new String[bp.length];
			findLine = true;
			for(int i=0;i<bp.length;i++){
				findb = true;
				finde = true;
				if (bp[i] != null) {
					for (int j = 0; j < bp[i].length; j++) {
						pbp = aContent.indexOf(bp[i][j], pbp);
						if (pbp == -1) {
							findb = false;
							hasNext = false;
							break;
						} else {
							pbp = pbp + bp[i][j].length();
						}
					}
				}
				
				pep = pbp;
				if (ep[i] != null) {
					for (int j = 0; j < ep[i].length; j++) {
						pep = aContent.indexOf(ep[i][j], pbp);
						if (pep == -1) {
							finde = false;
							hasNext = false;
							break;
						} else {
							pep = pep + ep[i][j].length();
						}
					}
					pep = pep - ep[i][ep[i].length-1].length();		//去掉结束标符
				} else {
					// A field without end markers runs to the end of the region, so it ends the
					// scan after this row.
					pep = aContent.length();
					hasNext = false;
				}
				if(findb && finde){
					param[i] = aContent.substring(pbp, pep);
					pbp = pep + (ep[i] == null ? 0 : ep[i][ep[i].length-1].length());
					if(pbp >= aContent.length()){
						hasNext=false;
					}
				}else{
					// A row with a missing marker is dropped. hasNext is already false at this
					// point, so no further rows are read.
					findLine = false;
				}
				if(!hasNext){
					break;
				}
			}
			// A row cut short because pbp reached the end of the region is still kept, with its
			// remaining fields left null.
			if(findLine){
				line.add(param);
			}
		}
		
		// Copies the rows into a rectangular array with null fields left as they are; with no rows
		// found, the result has zero rows.
		String[][] result = new String[line.size()][bp.length];
		for(int i=0;i<line.size();i++){
			param = line.get(i);
			for(int j=0;j<param.length;j++){
				result[i][j] = param[j];
			}
		}
		return result;
	}

	/**
	 * Prints each row to standard output, with a tab before every value.
	 */
	public static void printArray(String[][] stringArray) {
		for (int i = 0; i < stringArray.length; i++) {
			for (int j = 0; j < stringArray[i].length; j++) {
				System.out.print("\t" + stringArray[i][j]);
			}
			System.out.println();
		}
	}
	
	//将输入流内容读取并保存至文件中
    public static void saveToFile(InputStream is , String fileName)throws Exception{
    	// Any existing file is overwritten.
    	FileOutputStream os = new FileOutputStream(fileName);
    	
    	byte[] buf=new byte[2000];
    	int len;
    	// Copies in chunks of up to 2000 bytes until read returns -1. The input stream is left
    	// open for the caller to close.
    	for(;;){
			len = is.read(buf);
			if(len == -1){
				break;
			}
    		os.write(buf,0,len);
    	}
    	os.flush();
    	os.close();
	}
    
  //将content的内容写入文件中
    public static void saveToFile(String content, String fileName) throws Exception {
		FileOutputStream os = new FileOutputStream(fileName);

		// getBytes uses the platform default charset.
		os.write(content.getBytes());
		os.flush();
		os.close();
	}
}
