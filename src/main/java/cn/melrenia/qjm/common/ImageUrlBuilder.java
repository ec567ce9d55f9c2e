/*
 * Rewrites an image URL into a thumbnail URL. cleanUrl first strips a known thumbnail-proxy
 * wrapper or resize query to get the bare image URL. buildUrl then appends resize parameters for
 * the listed CDN hosts, or wraps the bare URL in the thumbnail proxy for every other host.
 * thumbnailUrlWithSuffix stores the URL and size in fields that buildUrl reads, so one instance
 * must not serve two calls at once.
 */
package cn.melrenia.qjm.common;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 图片处理
 */
public class ImageUrlBuilder {
	private int width = 0;
	private int height = 0;
	private String url = "";
	
	
	public static String cleanUrl(String url) {
		
		// do-while(false) lets each case break out after its first match.
		do {
			
			 
			if (CommonTextUtils.isBlank(url)) {
				break;
			}
			
			
			if (url.startsWith("https://thumb.photo-cdn.example/show.do")) {
				
				try {
					
					// Takes the value between "url=" and the next "&" and URL-decodes it; for
					// example "...show.do?url=a%2Fb.jpg&width=1" becomes "a/b.jpg". Any exception
					// leaves the URL unchanged.
					String str = url.substring(url.indexOf("url=") + 4);
					
					url = URLDecoder.decode(str.substring(0, str.indexOf("&")), "UTF-8");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				break;
			}
			
			if (url.contains("?x-oss-process=image")) {
				// Drops the whole query string, not just the resize parameter.
				url = url.substring(0, url.indexOf("?"));
				break;
			}
			
			// This branch runs only when the url contains no separator. It then cuts everything
			// after the first "/" that follows the last dot, and keeps it whole if no "/" is found
			// there.
			if (FileUtils.getFileName(url).equalsIgnoreCase(url)) {
				
				String fn = url.substring(0, url.lastIndexOf("."));
				
				String sufix = url.substring(url.lastIndexOf("."));
				
				if (sufix.indexOf("/") >= 0) {
					sufix = sufix.substring(0, sufix.indexOf("/"));
				}
				
				url = fn + sufix;
			}
			
		} while (false);
		
		return url;
	}
	
	/**
	 * 构建新的url
	 * @param forceExtension 新的文件扩展名
	 * @return
	 */
	private String buildUrl(@Nullable String forceExtension) {
		
		String urlCopy = cleanUrl(url);
		
		String fileName = FileUtils.changeExtension(urlCopy, forceExtension);
		
		// The host is checked on the original URL, not on the cleaned copy.
		boolean isCdnUrl = isCdnUrl(url);
		
		String resizePicUrl;
		
		StringBuilder res = new StringBuilder();
		
		if (isCdnUrl) {
			
			res.append(urlCopy);
			
			res.append("?x-oss-process=image");
			
			res.append("/resize")
					.append(",");
			
			// For example, width 200 with height 0 gives
			// "...?x-oss-process=image/resize,m_lfit,w_200,h_0,limit_0,color_FFFFFF". Only when
			// both sizes are positive is m_fixed used.
			if ((width > 0) && (height > 0)) {
				res.append("m_fixed");
			} else {
				res.append("m_lfit");
			}
			
			res.append(",w_").append(width)
					.append(",h_").append(height)
					.append(",limit_0,color_FFFFFF");
			
			resizePicUrl = res.toString();
			
		} else {
			
			// The cleaned URL is encoded, but fn is appended as it is. v and r are always 0, and q
			// is 90 on both branches.
			res.append("https://thumb.photo-cdn.example/show.do?")
					.append("url=").append(encodeParam(urlCopy))
					.append("&width=").append(width)
					.append("&height=").append(height)
					.append("&fn=").append(fileName)
					.append("&v=").append(0)
					.append("&r=").append(0)
					.append("&q=");
			
			if (!fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg")) {
				res.append("90");
			} else {
				res.append("90");
			}
			
			resizePicUrl = res.toString();
			
		}
		return resizePicUrl;
	}
	
	
	private static String encodeParam(String value) {
		try {
			// This is form encoding, so a space becomes "+". UTF-8 is always supported, so the
			// fallback only returns the raw value.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 是否是阿里云CDN网址
	 * @param url
	 * @return
	 */
	public static boolean isCdnUrl(String url) {
		// Does a case-insensitive prefix match against two hosts, over http and https each. A
		// blank URL returns false.
		return !CommonTextUtils.isBlank(url) && (
				url.toLowerCase().startsWith("http://img.photo-cdn.example") ||
						url.toLowerCase().startsWith("https://img.photo-cdn.example") ||
						url.toLowerCase().startsWith("http://vod.photo-cdn.example") ||
						url.toLowerCase().startsWith("https://vod.photo-cdn.example")
		);
	}
	
	/**
	 * 创建缩略图链接
	 * @param url    原始链接
	 * @param width  宽度
	 * @param height 高度
	 * @return
	 */
	public String thumbnailUrl(String url, int width, int height) {
		// A null extension keeps the file name's own extension, because changeExtension returns
		// the name unchanged for a blank one.
		return thumbnailUrlWithSuffix(url, width, height, null);
	}
	
	/**
	 * 构建缩略图链接
	 * @param url             原始链接
	 * @param width           缩略图宽度
	 * @param height          缩略图高度
	 * @param finalCompressed 文件名使用的扩展名
	 * @return
	 */
	public String thumbnailUrlWithSuffix(String url, int width, int height, String finalCompressed) {
		this.url = url;
		this.width = width;
		this.height = height;
		
		return buildUrl(finalCompressed);
	}
}
