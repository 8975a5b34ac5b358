package cn.menue.ad;

/** Stand-in for the Menue ad SDK's listener, which can't be had here: the callbacks an app sets. */
public interface MenueAdLayoutListener {
	void onReceiveAd(int type);

	void onFailedToReceiveAd(int type);

	void onClickAd(int type);
}
