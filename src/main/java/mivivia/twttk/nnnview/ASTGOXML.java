/*
 * Returns the text that follows the first occurrence of either marker, up to the next marker. The
 * fixed fallback string is returned when there are fewer than two pieces or an exception is
 * thrown, for example a null argument.
 */
package mivivia.twttk.nnnview;

public class ASTGOXML {
	public static String GETXML(String XML,String from,String to)
	{String zhuanhuan="读取错误";
	try
	{
	String[] arr = XML.replace(from, "↑").replace(to, "↑").split("↑");
	if(arr.length>1)
	zhuanhuan= arr[1];
	else zhuanhuan= "读取错误";
	}
	catch(Exception ex)
	{ 
	}
	return zhuanhuan;
	}

}
