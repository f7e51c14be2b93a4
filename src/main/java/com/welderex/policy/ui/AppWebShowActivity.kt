/*
 * Shows a web page inside this activity, in a WelderexWebView that initViews builds and initData
 * then loads with a URL picked from an intent page code. Page callbacks toggle the loading view
 * and push the app version through JsBridge. On ink screen devices they also wire a gesture
 * detector that turns flings into page-sized scroll jumps. Scripts in the page can call back here
 * through the "welderexPage" interface. Resource requests go through JsBridge only after the
 * protocol agreement check passes. Because initData loads through webView, nothing is loaded if
 * initViews has not run first.
 */
package com.welderex.policy.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi
import com.welderex.web.listener.OnWelderexWebLoadListener
import com.welderex.web.view.WelderexWebView
import welderex.hub.ActivityAppWebShowBinding
import welderex.hub.AppApi
import welderex.hub.JsBridge
import cn.telleto.android.digitize.wys_modern_german.R.layout as LayoutIds
import welderex.hub.setVisible
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream

/**
 * 小应用显示界面
 */
class AppWebShowActivity : AppBaseViewBindingActivity<ActivityAppWebShowBinding>(),OnWelderexWebLoadListener,
    GestureDetector.OnGestureListener {

    /**
     * Set once in initData; reload loads it again and onRequest hands it to JsBridge as the page
     * URL.
     */
    private var currentUrl:String? = null
    /**
     * Read from the intent and passed unchanged to handleWebRequest together with buildInHtmlData.
     */
    private var buildInAssetsPath:String? = null
    private var buildInHtmlData:String? = null

    override fun getLayoutId(): Int = LayoutIds.activity_app_web_show

    /**
     * Lazy, so the agreement check runs once, on the first request, and that answer holds for the
     * rest of this activity's life.
     */
    private val protocolAgreed by lazy(AgreementChecker)
    private var gestureDetector: GestureDetector? = null
    /**
     * Points at webView only while paging is active; refreshPageMetrics sets it back to null when
     * the content fits on one page, and turnPage then returns at once.
     */
    private var gestureView: ViewGroup? = null
    private var contentHeight = 0
    private var pageHeight = 0
    /**
     * Number of fling-driven pages, counted by getTotalPages from contentHeight and pageHeight.
     */
    private var totalPages = 0
    private var webView: WelderexWebView? = null
    private var jsInterface: JsBridge? = null
    /**
     * Kept so reload can ignore calls that arrive while an earlier reload is still running.
     */
    private var reloadJob: Job? = null

    override fun initData() {
        binding.llToolbar.setVisible(true)
        binding.ivClose.setVisible(false)

        // With no domain extra, the environment's atypeId is used as the domain.
        val domain = intent.getStringExtra("extra_key_app_domain")
            ?:WelderexAppEnvApi.atypeId.toString()
        // A missing page code reads as -1 and falls through to the bundled error page.
        val type = intent.getIntExtra("extra_key_page",-1)
        buildInAssetsPath = intent.getStringExtra("extra_key_build_in_assets_path")
        buildInHtmlData = intent.getStringExtra("extra_key_page_build_in_html_data")

        currentUrl = when(type){
            //小黑板点击
            1000->{
                // Only this page code hides the toolbar and shows the close icon instead.
                binding.llToolbar.setVisible(false)
                binding.ivClose.setVisible(true)
                AppApi.terminalH5(domain)
            }
            1001 ->{
                AppApi.aboutH5ByAssets(domain)
            }
            //校园电子班牌
            1002->{
                AppApi.techerSchoolEC(domain)
            }
            //幼儿老师工作台
            1003->{
                AppApi.PreSchoolTeacherH5Page(domain)
            }
            1004 ->{
                // Code 1004 takes its URL straight from the "extra_page_url" extra.
                intent.getStringExtra("extra_page_url")
            }
            else ->{
                "html/welderex_error_html.html"
            }
        }
        WelderexLogApi.uLog("${getTag()}->loadUrl() appId=$domain pageType=$type url=$currentUrl")
        webView?.loadUrl(currentUrl!!)
    }

    override fun initViews() {
        binding.ivClose.setOnClickListener { this.finish() }
        binding.ivBack.setOnClickListener { this.finish() }

        jsInterface = JsBridge(this)

        // Built on the application context, with jsInterface and this activity as its load
        // listener.
        webView = WelderexWebView(AppBaseApplication.application,jsInterface,this)
        // Returning true consumes long clicks, so the WebView's own long-press handling never
        // runs.
        webView?.setOnLongClickListener{return@setOnLongClickListener true}
        webView?.setWebChromeClient(object:WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Empty or null titles leave the toolbar title as it was.
                if(!title.isNullOrEmpty()) {
                    binding.tvTitle.text = title
                }
            }
        })
        // Exposes this activity to page scripts as "welderexPage"; only the @JavascriptInterface
        // methods below can be called from the page.
        webView?.addJavascriptInterface(this@AppWebShowActivity,"welderexPage")

        jsInterface?.webView = webView

        // The container is cleared first, so only this WebView sits in it.
        binding.flContainer.removeAllViews()
        binding.flContainer.addView(webView)

        // The cast works because addView into a FrameLayout gives the child FrameLayout layout
        // params.
        val params = webView?.layoutParams as FrameLayout.LayoutParams
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        webView?.layoutParams = params
    }

    /**
     * Runs after every page finish on ink screen devices. The detector is built only once, with
     * long press off. The touch listener returns true, so every touch goes to the detector and not
     * to the WebView's own scrolling. After 500 ms, metrics are measured on the view's message
     * queue.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupGestureView() {
        launch{
            if(gestureDetector == null) {
                gestureDetector = GestureDetector(this@AppWebShowActivity, this@AppWebShowActivity).also {
                    it.setIsLongpressEnabled(false)
                }
            }
            gestureView = webView
            if(gestureView == null) return@launch
            gestureView?.setOnTouchListener { _, event -> gestureDetector?.onTouchEvent(event)
                return@setOnTouchListener true
            }
            delay(500)
            gestureView?.let{ it.post { refreshPageMetrics() } }
        }
    }

    private fun refreshPageMetrics(){
        // Every new measurement starts again from the first page.
        currentPage = 1
        // measure(0,0) uses unspecified specs, so measuredHeight becomes the height the content
        // wants, while getHeight stays the height shown on screen.
        gestureView?.measure(0,0)
        pageHeight = (gestureView as WebView).getHeight()
        contentHeight = (gestureView as WebView).measuredHeight
        totalPages = getTotalPages(contentHeight,pageHeight)
        WelderexLogApi.error(getTag(), "gestureView($gestureView) pageHeight($pageHeight) contentHeight(${(gestureView as? WebView)?.contentHeight}) contentHeight($contentHeight) totalPages($totalPages)")

        // With nothing to page through, gestureView is cleared, which turns off paging in
        // turnPage, onDown and onFling.
        if(pageHeight<=0||contentHeight<=0||totalPages<=1){
            gestureView = null
        }
    }

    /**
     * Expects JSON like {"type":"help"}, which opens the contact-us dialog; other types do
     * nothing, and parse errors are only logged.
     */
    @JavascriptInterface
    fun jumpCommonModule(data:String?){
        WelderexLogApi.error(getTag(), "jumpCommonModule() data=$data")
        if(data.isNullOrEmpty()) return
        try {
            val obj = JSONObject(data)
            when(obj.optString("type")){
                "help"->{ //帮助与反馈
                    WelderexUserPolicyApi.showContactUsDialog(this@AppWebShowActivity)
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTag(),e)
        }
    }

    @JavascriptInterface
    fun reload(){
        WelderexLogApi.error(getTag(), "reload()")
        // The job lasts for the load call plus 800 ms, so calls made within that time are dropped.
        if(reloadJob?.isActive == true) return
        reloadJob = launch {
            webView?.loadUrl(currentUrl?:"")
            delay(800)
        }
    }

    /**
     * For {"name":["a","b","c"],"showName":"b"} it opens the viewer with [a,b,c] at position 1. An
     * empty showName or a missing name list opens it with an empty list at position 0. If a name
     * appears twice, its last match wins.
     */
    @JavascriptInterface
    fun viewBigImg(data:String?){
        WelderexLogApi.error(getTag(), "viewBigImg() data=$data")
        if(data.isNullOrEmpty()) return
        try {
            val obj = JSONObject(data)
            val arrJson:JSONArray? = obj.optJSONArray("name")
            val currentImg = obj.optString("showName")
            val arr = arrayListOf<String>()

            var position:Int = 0
            if(currentImg.isNotEmpty() && arrJson != null){
                for (i in 0 until arrJson.length()){
                    if(currentImg == arrJson.getString(i)){
                        position = i
                    }
                    arr.add(arrJson.getString(i))
                }
            }
            val intent = Intent(this, WebImageShowActivity::class.java)
            intent.putStringArrayListExtra("extra_images", arr)
            intent.putExtra("extra_postion",position)
            startActivity(intent)

        } catch (e: Exception) {
            WelderexLogApi.exception(getTag(),e)
        }
    }

    override fun onProgressChanged(newProgress: Int) {

    }

    override fun onPageStarted(view: String?) {
        binding.llLoading.setVisible(true)
    }

    override fun onPageFinished(view: String?) {
        binding.llLoading.setVisible(false)
        // The version is pushed after each page finishes loading.
        jsInterface?.pushAppVersion()
        if(WelderexAppUiApi.isInkScreenDevice()) {
            setupGestureView()
        }
    }

    override fun onRequest(url: String?): InputStream? {
        // Returns null until the user has agreed to the protocol; after that, JsBridge resolves
        // each request using the page URL, asset path and built-in HTML.
        return if(!isProtocolAgreed()) null else jsInterface?.handleWebRequest(currentUrl,url,buildInAssetsPath,buildInHtmlData)
    }

    private fun isProtocolAgreed():Boolean = protocolAgreed

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {

    }

    override fun onScaleChanged(oldScale: Float, newScale: Float) {

    }

    override fun onDown(e: MotionEvent): Boolean {
        WelderexLogApi.error(getTag(), "gesture->onDown()")
        // Only touches the view while paging is active, because gestureView is null otherwise.
        gestureView?.isClickable = true
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        WelderexLogApi.error(getTag(), "gesture->onSingleTapUp()")
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        WelderexLogApi.error(getTag(), "gesture->onScroll()")
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }
    /**
     * Counted from 1; page n is scrolled to (pageHeight - pageOverlap) * (n - 1).
     */
    private var currentPage: Int = 1
    /**
     * Pixels shared by neighbouring pages, so a line cut at a page edge shows again on the next
     * page.
     */
    private val pageOverlap = 60
    /**
     * Down and right flings go back, up and left go forward. Each branch needs its axis to beat
     * the other strictly, so a fling with equal speeds on both axes turns nothing. Example:
     * velocityY=-1200 and velocityX=300 moves one page forward.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        WelderexLogApi.error(getTag(), "gesture->onFling()")

        if(velocityY > 0 && velocityY>Math.abs(velocityX)){
            WelderexLogApi.error(getTag(), "onFling() 向下")
            turnPage(false)
        }

        if(velocityY < 0 && Math.abs(velocityY)>Math.abs(velocityX)) {
            WelderexLogApi.error(getTag(), "onFling() 向上")
            turnPage(true)
        }

        if(velocityX > 0 && velocityX>Math.abs(velocityY)){
            WelderexLogApi.error(getTag(), "onFling() 向右")
            turnPage(false)
        }

        if(velocityX < 0 && Math.abs(velocityX)>Math.abs(velocityY)) {
            WelderexLogApi.error(getTag(), "onFling() 向左")
            turnPage(true)
        }
        gestureView?.isClickable = true

        return true
    }

    /**
     * 计算内容按页高翻页所需的页数，相邻页重叠 pageOverlap
     */
    private fun getTotalPages(contentHeight:Int,pageHeight:Int):Int {
        // Worked example with contentHeight 2000 and pageHeight 800. First pass: the remainder
        // drops to 1200. Second pass: 1260 is not below 800, so it drops to 400 + 60 = 460. Third
        // pass: 520 < 800 stops the loop, giving 3 pages. Page 3 then starts at 1480 and shows up
        // to 2280.
        if(contentHeight<=0||pageHeight<=0) return 1
        var canvasLeftHeight:Int = contentHeight
        var pages = 0
        do{
            pages++
            if(contentHeight<=pageHeight) break
            if(canvasLeftHeight+pageOverlap<pageHeight) break
            canvasLeftHeight -= pageHeight
            canvasLeftHeight += if(pages == 1) 0 else pageOverlap
            WelderexLogApi.error(getTag(), "getTotalPages() left pageHeight=$pageHeight canvasLeftHeight=$canvasLeftHeight pages=$pages")
        }while (true)
        WelderexLogApi.error(getTag(), "getTotalPages() contentHeight=${contentHeight+pageOverlap} pageHeight=$pageHeight pages=$pages")
        return pages
    }

    private fun turnPage(isStepForward:Boolean){
        // With paging off, gestureView is null and this returns before anything moves.
        val scorllY = gestureView?.scrollY ?: return
        WelderexLogApi.error(getTag(), "onTurnPage() from isStepForward=$isStepForward currentPage=$currentPage totalPages=$totalPages contentHeight=$contentHeight pageHeight=$pageHeight scrollY=$scorllY")
        if(pageHeight<=0||contentHeight<=0) return
        if(totalPages<=1) return
        if(isStepForward) {
            if(currentPage<totalPages) {
                currentPage ++
                gestureView!!.scrollTo(0,(pageHeight - pageOverlap)*(currentPage -1))
            }
        } else if(scorllY > 0 && currentPage > 1 ){
            currentPage --
            gestureView!!.scrollTo(0,(pageHeight - pageOverlap)*(currentPage -1))
        }
        WelderexLogApi.error(getTag(), "onTurnPage() to isStepForward=$isStepForward currentPage=$currentPage totalPages=$totalPages contentHeight=$contentHeight pageHeight=$pageHeight scrollY=${gestureView!!.scrollY}")
    }

    private fun handleBack() {
        // Goes back in history only while the network is available; otherwise Back closes the
        // activity.
        if(webView?.canGoBack() == true && WelderexAppRequestApi.isNetworkAvailable(this)) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean {
        // Back is always consumed here, so the base activity's own Back handling never runs.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending reload is cancelled before the bridge releases its WebView.
        reloadJob?.cancel()
        jsInterface?.releaseWebView()
    }

    companion object{
        /**
         * Passed to lazy as the initializer for protocolAgreed.
         */
        private val AgreementChecker:()->Boolean = {WelderexAppEnvApi.isAgreeWelderexProtocol()}
    }
}
