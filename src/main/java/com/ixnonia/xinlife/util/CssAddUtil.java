/*
 * Builds one HTML string holding a script that defines myResize, which walks every img on the page
 * and shrinks it to fit the given box, followed by a style block for body text, headings, tables
 * and links. The string only defines myResize, so whatever page includes it must call the function
 * for any image to change.
 */
package com.ixnonia.xinlife.util;

public class CssAddUtil {

	/**
	 * Worked example with width 300 and height 400: a 600x300 image passes the first check and
	 * gets 300 wide and parseInt(300*(300/600)) = 150 high. A 600x1200 image passes both checks,
	 * so the second check's 200x400 overwrites the first check's 300x600.
	 */
	public static String addCss(int width,int height){
		// width and height are pasted into the script as numbers. Each image keeps its aspect
		// ratio, and both checks use the original w and h.
		String css = "<script type=\"text/javascript\">function myResize()"+"{var imgs = document.getElementsByTagName(\"img\");"+"for(var i=0, len=imgs.length; i < len; i++){resizeImage(imgs[i],"+width+","+height+");}}"
			     +"function resizeImage(image,width,height){var w = image.width;var h = image.height;"
			     +"if(w>width )"+"{image.style.width=width;image.style.height=parseInt(h*(width/w));}if(h>height && h>w){image.style.width = parseInt(w*(height/h));image.style.height = height;}}</script>"
			     +"<style type=\"text/css\">body{font-family: 'Lucida Grande', Arial, Helvetica, Geneva, Verdana, sans-serif;"
			     +"color: #727272;background-color:#ffffff}h1{margin-top:0px;margin-bottom:0px;padding-top:0px;padding-bottom:0px;"
			     +"font-size:17pt;color: #000000;}table {border: hidden;-webkit-border-radius: 6px;border: 1px solid #bdc3c7;"
			     +"margin: 0 auto;clear: both;border: 0;margin-bottom: 2em;border-collapse: collapse;}"
			     +"thead {text-align: left;color: #FFF;font-weight: bold;border-bottom: 1px solid #ccc;"
			     +"}thead td{background-color: #E74C3C ;padding: 5px;}td{border: hidden;border: 1px solid #bdc3c7;"
			     +"}p{"
			     +"font-size:11pt;}h2,h3,h4,h5,h6{margin-top:0px;margin-bottom:0px;padding-top:0px;"
			     +"padding-bottom:0px;font-size:14pt;}#gray{color:#959595}a:link,a:visited{color:#545454;font-weight:bold;}</style>";
		return css;
	}
}
