package com.aliyun.player;

/** Stand-in for Aliyun's com.aliyun.player.AliPlayer. */
public interface AliPlayer extends IPlayer {
}
