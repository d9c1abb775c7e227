/*
 * Packs a PayInfo into a short comma-separated list of key=value pairs and turns such a list back
 * into JSON that uses the long parameter names. encodePayInfo writes the keys in array order, and
 * toJson relies on that order to match each pair to its name, stepping over keys that are absent.
 * Values that can hold separators are URI-encoded on the way out and decoded on the way back.
 */
package com.galdevik.api.utils;

import android.net.Uri;

import com.galdevik.api.entity.PayInfo;

import org.json.JSONObject;

public final class PayParamCodec {
	
	/**
	 * 参数名列表
	 */
	public static String[] paramNames = new String[] {
		"waresname","appid","appkey","atetId","channelId","cpid","cpprivateinfo",
    	"deviceCode","deviceId","waresid","exorderno","gameName","userName",
    	"serverOrderno","serverId","partnerid","notifyurl","packageName",
    	"orientation","login","payId","payType","price","quantity","isUnicom",
    	"isBankcard","userId","isAlipay","deviceType","amountType"
	};

	/**
	 * 对应参数名列表
	 */
	public static String[] paramKeys = new String[] {
		"A","B","C","D","E","F","G",
		"H","I","J","K","L","M",
		"N","O","P","Q","R","S",
		"T","U","V","W","X","Y",
		"AB","AC","AD","AE","AF"
	};

	/**
	 * 取指定关键字所包含的子字符串
	 */
	public static String substringBetween(String src,String open,String close){
		String result = src;
		int start = src.indexOf(open);
		start += open.length();
		try {
			if (close!=null) {
				// close is searched from the start of src, not from after open. For example
				// ("a[b]c", "[", "]") gives start 2 and end 3, so the result is "b"; a missing
				// close throws, and src comes back unchanged.
				result = src.substring(start, src.indexOf(close));				
			}else {
				result = src.substring(start);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 以‘,’分割后的第一段是否包含第一个参数名
	 */
	public static boolean startsWithWaresname(String src){
		boolean result = false;
		// split drops trailing empty strings, so an input made only of commas yields an empty
		// array, hence the length check; the match is on the long name, not on key "A".
		String cs[] = src.split(",");
		if (cs.length>0) {
			result = cs[0].contains(paramNames[0]);
		}
		return result;
	}
	
	/**
	 * 转为json
	 */
	public static String toJson(String src){
		StringBuffer json = new StringBuffer();
		json.append("{");
		if (src!=null&&src.length()>0) {
			String cs[] = src.split(",");
			String key[] = new String[cs.length];
			String value[] = new String[cs.length];
			// 跳过的参数个数（缺省的参数）
			int skipped = 0;
			int offset;
			for (int i=0;i<key.length;i++) {
				offset = i+skipped;
				if (offset >= paramNames.length) {
					break;
				}
				// When the entry lacks the expected key, i is held and skipped grows, so the same
				// entry is retried against the next key. Example: with G omitted, "H=.." sits at
				// i=6 and fails against G, so offset becomes 7 and it matches H.
				if (!cs[i].startsWith(paramKeys[offset]+"=")) {
					--i;
					skipped +=1;
					continue;
				}
				// waresname, cpprivateinfo and notifyurl may have been URI-encoded by
				// encodePayInfo; decoding only after the comma split keeps encoded commas from
				// breaking the entry apart.
				if (offset == 0&&cs[i].startsWith(paramKeys[0]+"=")) {
					cs[i] = Uri.decode(cs[i]);
					key[i] = cs[i].split("=")[0];
					value[i] = cs[i].substring(key[i].length()+1);
					json.append("\""+paramNames[offset]+"\":"+JSONObject.quote(value[i])+",");
					continue;
				}
				if ((offset == 16||offset == 6)&&cs[i].startsWith(paramKeys[offset]+"=")) {
					cs[i] = Uri.decode(cs[i]);
					key[i] = cs[i].split("=")[0];
					value[i] = cs[i].substring(key[i].length()+1);
					json.append("\""+paramNames[offset]+"\":"+JSONObject.quote(value[i])+",");
					continue;
				}
				key[i] = cs[i].split("=")[0];
				value[i] = cs[i].substring(key[i].length()+1);
				// 前18个为字符串
				if (offset<18) {
					value[i] = JSONObject.quote(value[i]);
				}
				// Booleans were written as 1 or 0: 0 gives false, any other number gives true, and
				// a non-numeric value also falls to true.
				if (offset == 27||offset == 25||offset == 24||offset == 19) {
					// 下标为27、25、24、19的参数为布尔值
					json.append("\""+paramNames[offset]+"\":");
					try {
						if (Integer.parseInt(value[i])==0) {
							json.append("false");
						}else {
							json.append("true");
						}
					} catch (NumberFormatException e) {
						json.append("true");
						e.printStackTrace();
					}
					json.append(",");
					
				}else {
					// Indices 18 and up that are not booleans go in unquoted, so their text must
					// already be valid JSON, e.g. price "600" gives "price":600.
					json.append("\""+paramNames[offset]+"\":"+value[i]+",");	
				}
			}
			// Removes the comma after the last pair before the object is closed.
			json.deleteCharAt(json.length()-1);
			json.append("}");
			return json.toString();
		}else {
			return null;
		}
	}
	/**
	 * 将PayInfo编码为以‘,’拼接的字符串
	 */
	public static String encodePayInfo(PayInfo payInfo){
		StringBuffer sBuffer = new StringBuffer();
		// waresname is encoded only when it holds a separator, cpprivateinfo whenever it is
		// present, and notifyurl only when it holds '='; toJson decodes all three.
		if (payInfo.getWaresname().contains("=")||payInfo.getWaresname().contains(",")) {
			String value = Uri.encode(payInfo.getWaresname()); 
			sBuffer.append(paramKeys[0]+"="+value+",");			
		}else {
			sBuffer.append(paramKeys[0]+"="+payInfo.getWaresname()+",");
		}
		sBuffer.append(paramKeys[1]+"="+payInfo.getAppid()+",");
		sBuffer.append(paramKeys[2]+"="+payInfo.getAppkey()+",");
    	sBuffer.append(paramKeys[3]+"="+payInfo.getAtetId()+",");
    	sBuffer.append(paramKeys[4]+"="+payInfo.getChannelId()+",");
    	sBuffer.append(paramKeys[5]+"="+payInfo.getCpid()+",");
    	// A null cpprivateinfo leaves out key G entirely; toJson copes with the gap by skipping
    	// it.
    	if (payInfo.getCpprivateinfo()!=null) {
    		sBuffer.append(paramKeys[6]+"="+Uri.encode(payInfo.getCpprivateinfo())+",");
		}
    	sBuffer.append(paramKeys[7]+"="+payInfo.getDeviceCode()+",");
    	sBuffer.append(paramKeys[8]+"="+payInfo.getDeviceId()+",");
    	sBuffer.append(paramKeys[9]+"="+payInfo.getWaresid()+",");
    	sBuffer.append(paramKeys[10]+"="+payInfo.getExorderno()+",");
    	sBuffer.append(paramKeys[11]+"="+payInfo.getGameName()+",");
    	sBuffer.append(paramKeys[12]+"="+payInfo.getUserName()+",");
    	sBuffer.append(paramKeys[13]+"="+payInfo.getServerOrderno()+",");
    	sBuffer.append(paramKeys[14]+"="+payInfo.getServerId()+",");
    	sBuffer.append(paramKeys[15]+"="+payInfo.getPartnerid()+",");
    	if (payInfo.getNotifyurl()!=null) {
    		if (payInfo.getNotifyurl().contains("=")) {
    			String value = Uri.encode(payInfo.getNotifyurl()); 
    			sBuffer.append(paramKeys[16]+"="+value+",");		
    		}else {
    			sBuffer.append(paramKeys[16]+"="+payInfo.getNotifyurl()+",");
    		}
    	}
    	sBuffer.append(paramKeys[17]+"="+payInfo.getPackageName()+",");
    	sBuffer.append(paramKeys[18]+"="+payInfo.getOrientation()+",");
    	// 是否登录：1 或 0
    	if (payInfo.isLogin()) {
    		sBuffer.append(paramKeys[19]+"=1,");
    	}else {
    		sBuffer.append(paramKeys[19]+"=0,");
    	}
    	sBuffer.append(paramKeys[20]+"="+payInfo.getPayId()+",");
    	sBuffer.append(paramKeys[21]+"="+payInfo.getPayType()+",");
    	sBuffer.append(paramKeys[22]+"="+payInfo.getPrice()+",");
    	sBuffer.append(paramKeys[23]+"="+payInfo.getQuantity()+",");
    	// 是否开启沃支付
    	if (payInfo.isUnicom()) {
    		sBuffer.append(paramKeys[24]+"=1,");
    	}else {
    		sBuffer.append(paramKeys[24]+"=0,");
    	}
    	// 是否开启银行卡支付
    	if (payInfo.isBankcard()) {
    		sBuffer.append(paramKeys[25]+"=1,");
    	}else {
    		sBuffer.append(paramKeys[25]+"=0,");
    	}
    	sBuffer.append(paramKeys[26]+"="+payInfo.getUserId()+",");
    	// 是否开启支付宝支付
    	if (payInfo.isAlipay()) {
    		sBuffer.append(paramKeys[27]+"=1,");
    	}else {
    		sBuffer.append(paramKeys[27]+"=0,");
    	}
    	sBuffer.append(paramKeys[28]+"="+payInfo.getDeviceType()+",");
    	sBuffer.append(paramKeys[29]+"="+payInfo.getAmountType());
    	return sBuffer.toString();
	}
}
