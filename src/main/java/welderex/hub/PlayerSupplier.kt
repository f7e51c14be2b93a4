/*
 * Creates the controller's AliPlayer on first access, using the application instance from
 * AppBaseApplication.
 */
package welderex.hub

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.welderex.framework.base.AppBaseApplication

internal object PlayerSupplier : () -> AliPlayer {
   override fun invoke(): AliPlayer {
      return AliPlayerFactory.createAliPlayer(AppBaseApplication.application)
   }
}
