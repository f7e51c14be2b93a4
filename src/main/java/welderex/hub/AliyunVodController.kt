/*
 * Wraps one lazily created AliPlayer so callers can bind a VidAuth or URL source and then control
 * playback. Each bind attaches handlers, sets the data source and autoPlay, applies network,
 * buffer and optional cache settings, and calls prepare() last. pause, resume and seekTo act only
 * when the internal state integer holds matching codes, and isPlaying reads it too. Positions
 * passed in and durationSeconds are in seconds, while the player works in milliseconds.
 */
package welderex.hub

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.log.api.WelderexLogApi

/**
* A simple wrapper around the AliyunPlayer
*/
public class AliyunVodController {
   public companion object

   public interface PlaybackListener

   /**
    * Resolved once, on first use, through LogTagSupplier.
    */
   private val tag: String by lazy(LogTagSupplier)
   /**
    * Created on first access through PlayerSupplier, so any method here, even stop or release,
    * creates the player if none exists yet.
    */
   private val player: AliPlayer by lazy(PlayerSupplier)
   private var listener: PlaybackListener? = null
   /**
    * Starts at 0, so pause, resume, seekTo's restart and isPlaying do nothing or return false
    * until state becomes 2, 3 or 4.
    */
   internal var state: Int = 0

   /**
    * Bind a VidAuth as the DataSource, autoPlay default is True.
    */
   public fun bindAuthSource(
      videoId: String,
      videoAuth: String,
      region: String?,
      autoPlay: Boolean = true,
      enableCache: Boolean = false
   ) {
      // Interpolating player here forces its lazy creation before binding.
      WelderexLogApi.debug(tag, "bindDataSourceWithAuthSource() aliyunVodPlayer=$player")

      val tmpPlayer = player
      // Handlers are attached before prepare(), so they are registered when preparation starts.
      attachListeners(tmpPlayer)

      val vidSource = VidAuth().apply {
         setVid(videoId)
         setPlayAuth(videoAuth)
         setRegion(region)
      }
      tmpPlayer.setDataSource(vidSource)
      tmpPlayer.autoPlay = autoPlay
      // Configuration and cache settings are applied before prepare() is called.
      applyConfig(enableCache)
      player.prepare()
   }

   /**
    * Bind a UrlSource as the DataSource.
    */
   public fun bindUrlSource(videoUrl: String, autoPlay: Boolean = true, enableCache: Boolean = false) {
      WelderexLogApi.debug(tag, "bindDataSourceWithUrlSource() videoUrl=$videoUrl")

      val urlSource = UrlSource().apply {
         uri = videoUrl
      }
      // Runs the same steps as bindAuthSource, with this as the player inside apply.
      player.apply {
         attachListeners(this)
         setDataSource(urlSource)
         this.autoPlay = autoPlay
         applyConfig(enableCache)
         prepare()
      }
   }

   // region Listeners
   private fun attachListeners(player: AliPlayer) {
      player.setOnCompletionListener(CompletionHandler(this))
      player.setOnErrorListener(ErrorHandler(this))
      player.setOnPreparedListener(PreparedHandler(this, player))
      player.setOnVideoSizeChangedListener(VideoSizeChangedHandler(this))
      player.setOnRenderingStartListener(RenderingStartHandler(this))
      player.setOnInfoListener(PlayerInfoListener(this))
      player.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {

         override fun onLoadingEnd() {
         }

         override fun onLoadingProgress(percent: Int, kbps: Float) {
            WelderexLogApi.debug(tag, "onLoadingProgress percent=$percent,kbps=${kbps}kbps")
         }

         override fun onLoadingBegin() {
         }
      })
      player.setOnSeekCompleteListener(SeekCompleteHandler(this))
      player.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {

         override fun onChangedFail(trackInfo: TrackInfo, error: ErrorInfo) {
            WelderexLogApi.error(tag, "onChangedFail trackInfo=$trackInfo,error=$error")
         }

         override fun onChangedSuccess(trackInfo: TrackInfo) {
            WelderexLogApi.info(tag, "onChangedSuccess trackInfo=$trackInfo")
         }
      })
      player.setOnStateChangedListener(StateChangedHandler(this))
      player.setOnSnapShotListener(SnapShotHandler(this))
      player.scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT
   }

   /**
    * 应用配置
    */
   private fun applyConfig(enableCache: Boolean) {
      //网络重试
      player.config?.apply {
         //访问视频播放地址中CDN超时时间毫秒
         mNetworkTimeout = 10000

         //访问视频播放地址中CDN重连次数
         mNetworkRetryCount = 2

         //播放器加载视频时，从请求到视频流到来的超时时间，单位：毫秒(ms)，设置范围[0, 20000]。设置为0表示不设置超时
         mMaxDelayTime = 5000

         //切片点播视频加载流畅度控制，单位毫秒
         mMaxBufferDuration = 30000

         //视频数据的加载范围，[0,mMaxBufferDuration]，当已经缓存了这么多时间的数据，播放器将暂停加载后续数据，直到数据被播放掉
         mHighBufferDuration = 3000

         //播放前预加载的缓冲区时长，单位:毫秒(ms)，范围[0, 30000]。默认值：500
         mStartBufferDuration = 500
      }.let { player.setConfig(it) }
      WelderexLogApi.debug(tag, "bindDataSourceWithUrlSource() aliyunVodPlayer=$player")

      //设置缓存
      if (enableCache) {
         //设置本地缓存参数
         val outputModel = CacheConfig().apply {
            mEnable = true //设置本地缓存
            // Integer.MAX_VALUE seconds puts no practical limit on duration, so the 200 MB size
            // cap is the limit that applies.
            mMaxDurationS = Integer.MAX_VALUE.toLong() //设置本地缓存最大时长单位为秒
            // 设置本地缓存路径
            mDir = WelderexAppFileApi.getFileStoragePath("download/")
            //  设置本地缓存大小
            mMaxSizeMB = 200
         }
         // When enableCache is false, setCacheConfig is not called, so any cache setting already
         // on the player stays.
         player.setCacheConfig(outputModel)
      }
   }

   public fun pause() {
      // only pause when started (3) or prepared (2)
      if (state == 3 || state == 2) {
         player.pause()
      }
   }

   public fun resume() {
      // only start when paused (4) or prepared (2)
      if (state == 4 || state == 2) {
         player.start()
      }
   }

   public fun stop() {
      player.stop()
   }

   public fun release() {
      // Stops playback before releasing the player.
      player.stop()
      player.release()
   }

   public fun reset() {
      player.reset()
   }

   public fun setLoop(loop: Boolean) {
      player.isLoop = loop
   }

   public fun setSpeed(speed: Float) {
      player.speed = speed
   }

   /**
    * Takes a position in seconds and converts it to milliseconds. For example, 90 becomes 90000,
    * which is sought in Accurate mode.
    */
   public fun seekTo(position: Long) {
      val tmpPlayer = player
      val durationSeconds = this.durationSeconds

      tmpPlayer.seekTo(position * 1000, IPlayer.SeekMode.Accurate)
      // resume playback when the player is paused or prepared
      if (state == 4 || state == 2) {
         player.start()
      }
   }

   public fun setListener(listener: PlaybackListener?) {
      this.listener = listener
   }

   /**
    * Converts the player's millisecond duration with integer division. For example, 125999 ms
    * gives 125.
    */
   public val durationSeconds: Int get() = (player.duration / 1000).toInt()

   /**
    * Returns true only while state equals 3.
    */
   public fun isPlaying(): Boolean = state == 3
}
