/*
 * Receives info events from the Aliyun player and writes each event's code and extra value to the
 * debug log, keeping the given controller in a public field.
 */
package welderex.hub;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.welderex.log.api.WelderexLogApi;

public final class PlayerInfoListener implements IPlayer.OnInfoListener {

    public final AliyunVodController player;

    public PlayerInfoListener(AliyunVodController player) {
        this.player = player;
    }

    @Override
    public void onInfo(InfoBean infoBean) {
        WelderexLogApi.INSTANCE.debug(LogTagSupplier.INSTANCE.invoke(), "onInfo() code=" + infoBean.getCode() + " value=" + infoBean.getExtraValue());
    }

}
