package welderex.hub;

import com.aliyun.player.IPlayer;

/**
 * Handles info events for the AliyunVodController given at construction.
 */
public final class PlayerInfoListener implements IPlayer.OnInfoListener {

    public final AliyunVodController player;

    public PlayerInfoListener(AliyunVodController player) {
        this.player = player;
    }

}
