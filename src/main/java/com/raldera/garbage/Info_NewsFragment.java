package com.raldera.garbage;

/**
 * Web page with the city's news, shown as Info_SabatoFragment shows its page.
 */
public class Info_NewsFragment extends Info_SabatoFragment
{
	@Override
	String PageUrlKey()
	{
		return "usr_home_info_page_url";
	}
}
