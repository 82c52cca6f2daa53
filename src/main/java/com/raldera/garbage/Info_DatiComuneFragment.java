package com.raldera.garbage;

/**
 * Web page with the city's data, shown as Info_SabatoFragment shows its page.
 */
public class Info_DatiComuneFragment extends Info_SabatoFragment
{
	@Override
	String PageUrlKey()
	{
		return "usr_home_stat_page_url";
	}
}
