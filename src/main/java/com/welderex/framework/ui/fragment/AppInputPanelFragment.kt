/*
 * Runs an input panel under a search EditText that switches between the soft keyboard and embedded
 * handwriting or voice pages, and opens a camera recognition screen. A host attaches the EditText
 * and a SearchHost through attachSearchView. The host says whether the keyboard may open by
 * itself, gives the default input type and creates the pages shown in the container. The selected
 * flags of the keyboard, handwriting and voice icons are the shared state. updateInputMenuStatus
 * sets them, sizes the panel to the stored keyboard height and shows or hides the keyboard, while
 * updateKeyboardPanelStatus collapses the panel and restores the saved input type. A global layout
 * listener, added in onResume and removed in onPause, measures the keyboard from the visible
 * window frame and keeps that height for sizing the panel.
 */
package com.welderex.framework.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingFragment
import com.welderex.framework.constant.AppInputType
import com.welderex.log.api.WelderexLogApi.dLog
import com.welderex.log.api.WelderexLogApi.debug
import com.welderex.log.api.WelderexLogApi.exception
import com.welderex.log.api.WelderexLogApi.nLog
import com.welderex.log.api.WelderexLogApi.wLog
import welderex.hub.CacheKey
import welderex.hub.FragmentInputPanelBinding
import cn.telleto.android.digitize.wys_modern_german.R.id as IdRes
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import androidx.core.view.isVisible
import welderex.hub.onSingleClick as setOnSingleClickListener
import welderex.hub.setVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 搜索输入面板
 */
class AppInputPanelFragment : AppBaseViewBindingFragment<FragmentInputPanelBinding>(),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**刚打开时软键盘高度为0，后期通过判断软键盘高度改变位置 */
    private var softKeyboardHeight by CacheKey("00673", 0)
    /**
     * 软键盘高度的差值
     */
    private var keyboardHeightDifference = 0

    /**
     * 临时缓存的输入类型
     */
    private var savedInputType: Int? = null

    /**
     * 初始输入框菜单列表
     */
    private var inputPanelMenus: Array<AppInputType>? = null

    /**
     * 关联的搜索框
     */
    private var searchEditText: EditText? = null

    /**
     * Host set by attachSearchView; it decides whether the root hides on collapse and creates the
     * voice and handwriting pages. While it is null no page is shown and the root always stays
     * visible.
     */
    private var floatingSearchListener: AppFloatingSearchFragment.SearchHost? = null


    /**
     * 是否需要在面板可见时自动唤醒键盘
     */
    private var autoShowKeyboard = false

    /**
     * 默认输入类型
     */
    private var defaultInputType: AppInputType? = null

    /**
     * 获取屏幕可见区域
     */
    private val visibleFrame: Rect by lazy {
        // Reused by every onGlobalLayout pass as the output of getWindowVisibleDisplayFrame, so no
        // new Rect is made per layout.
        Rect()
    }

    /**
     * 键盘弹出的阈值，占全屏高度的比例
     */
    private var keyboardRatioThreshold = 0.15

    /**
     * Applies the host's default input type once views and the EditText exist; it is called from
     * initViews after a short delay and from attachSearchView when the fragment is already
     * visible.
     */
    private fun initKeyboardInputType() {
        debug(logTag, "initKeyboardInputType() searchView=${searchEditText?.id} defaultInputType=$defaultInputType")
        searchEditText?.run {
            //只有在场景允许自动弹出键盘时，才允许根据场景默认键盘状态初始化输入
            if (autoShowKeyboard) {
                //根据场景初始化输入面板状态
                if (defaultInputType != null && defaultInputType != AppInputType.TYPE_KEYBOARD) {
                    //尚未记录软键盘高度时，使用默认高度
                    if (softKeyboardHeight == 0) {
                        // The 260dp fallback gives a handwriting or voice panel a height even when
                        // the keyboard was never measured.
                        softKeyboardHeight = WelderexAppUiApi.dip2px(260f)
                    }
                    when (defaultInputType) {
                        // The selected check matters because showHwrPanel and showAsrPanel treat
                        // an already selected icon as a request to collapse.
                        AppInputType.TYPE_HWR -> if (!binding.ivInputHwr.isSelected) showHwrPanel()
                        AppInputType.TYPE_ASR -> if (!binding.ivInputAsr.isSelected) showAsrPanel()
                        // OCR has no selected icon; it opens a separate screen behind a camera
                        // permission check.
                        AppInputType.TYPE_OCR -> showOcrPanel()
                        else -> {

                        }
                    }
                } else {
                    //默认键盘输入时，直接显示键盘
                    showKeyboardPanel(false)
                }
            } else {
                //不允许自动弹出键盘时，需要隐藏软键盘
                WelderexAppKeyboardApi.hideKeyboard(this)
                if (defaultInputType != null) {
                    wLog("$logTag->attachSearchView() defaultInputType not effective when autoShowKeyboard=false")
                }
            }
        }
    }

    /**
     * 输入标记符号
     */
    private fun insertMark(){
        dLog("$logTag->inputMark()")
        // Goes through the same insertion path as outside key input, with append forced so the
        // text is actually inserted at the cursor.
        onSearchKeyInput(getString(StringRes.str_key_mark),true)
    }

    /**
     * 输入星号
     */
    private fun insertStar(){
        dLog("$logTag->inputStar()")
        onSearchKeyInput(getString(StringRes.str_key_star),true)
    }

    /**
     * 显示语音键盘
     */
    private fun showAsrPanel() {
        // Without RECORD_AUDIO the permission helper is called with request code 1001 and two
        // empty actions, so nothing in this fragment changes on this tap.
        if (WelderexAppPermissionApi.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            val isAsrSelected = binding.ivInputAsr.isSelected

            //如果当前聚焦的不是语音，则修改菜单选中
            updateInputMenuStatus(if (isAsrSelected) null else AppInputType.TYPE_ASR)

            // The voice page comes from the host's createFallbackFragment and goes into
            // input_fragment_container; with no host or a null result the container is left as it
            // is.
            val asrInputFragment = floatingSearchListener?.createFallbackFragment()
            nLog("$logTag->action->showAsrPanel() asrInputFragment=${asrInputFragment?.logTag}")
            asrInputFragment?.let {
                showPage(
                    IdRes.input_fragment_container,
                    it,
                    false
                )
            }
        } else {
            //请求录音权限
            WelderexAppPermissionApi.doSomethingWithCheckPermissionInFragment(
                this,
                Manifest.permission.RECORD_AUDIO,
                1001,
                EmptyGrantedAction,
                EmptyDeniedAction
            )
        }
    }
    /**
     * 显示输入帮助
     */
    private fun showHelpPanel(){
        dLog("$logTag->showHelpPanel()")
        updateInputMenuStatus(null)
    }

    /**
     * 显示手写面板
     */
    private fun showHwrPanel() {

        val selected = binding.ivInputHwr.isSelected

        // Same toggle as voice: a second tap on the selected handwriting icon collapses the panel.
        updateInputMenuStatus(if (selected) null else AppInputType.TYPE_HWR)

        // The handwriting page comes from createResultFragment and is placed in the same container
        // as the voice page, so the two replace each other.
        val asrInputFragment = floatingSearchListener?.createResultFragment()
        nLog("$logTag->action->showHwrPanel() asrInputFragment=${asrInputFragment?.logTag}")
        asrInputFragment?.let {
            showPage(
                IdRes.input_fragment_container,
                it,
                false
            )
        }
    }

    /**
     * 显示键盘面板
     * @param isFromUser Boolean，true: 用户点击的
     * false：系统自动唤醒的
     */
    private fun showKeyboardPanel(isFromUser: Boolean) {
        dLog("$logTag->showKeyboardPanel() ivInputKeyboard isSelected=${binding.ivInputKeyboard.isSelected} isFromUser=$isFromUser")
        //用户再次点击已选中的键盘菜单时收起面板
        updateInputMenuStatus(if (binding.ivInputKeyboard.isSelected && isFromUser) null else AppInputType.TYPE_KEYBOARD)
    }

    /**
     * 显示拍照面板
     */
    private fun showOcrPanel() {
        dLog("$logTag->showOcrPanel()")
        //检查相机权限
        WelderexAppPermissionApi.doSomethingWithCheckPermissionInFragment(
            this,
            Manifest.permission.CAMERA,
            1003,
            {
                // The panel collapses before the camera screen starts, so no embedded page stays
                // selected behind it.
                updateInputMenuStatus(null)
                //打开拍照识别页面
                val ocrIntent = Intent()
                // setPackage limits the implicit intent to this app's own package; with a null
                // context the package is null and the intent is not limited.
                ocrIntent.setPackage(context?.packageName)

                ocrIntent.action = "action.dict.ocr"
                startActivity(ocrIntent)
            },
            EmptyCameraDeniedAction
        )
    }

    /**
     * 更新输入面板菜单选中状态
     * 如果需要隐藏输入面板，则传入null
     */
    private fun updateInputMenuStatus(inputType: AppInputType?) {
        // A null type collapses at once; any other type runs in a coroutine because
        // updateInputPanelHeight can suspend for its show delay.
        debug(logTag, "updateInputMenuStatus() inputType=$inputType")
        if (inputType == null) {
            //如果是null，说明需要收起输入面板
            WelderexAppKeyboardApi.hideKeyboard(searchEditText)
            updateKeyboardPanelStatus(false)
        } else {
            launch {
                // At most one of the three icons ends up selected; any type other than keyboard,
                // handwriting or voice selects none.
                binding.ivInputKeyboard.isSelected = inputType == AppInputType.TYPE_KEYBOARD
                binding.ivInputHwr.isSelected = inputType == AppInputType.TYPE_HWR
                binding.ivInputAsr.isSelected = inputType == AppInputType.TYPE_ASR
                //切换前先隐藏键盘
                if (inputType != AppInputType.TYPE_KEYBOARD) {
                    //隐藏键盘，设置为无键盘输入
                    WelderexAppKeyboardApi.hideKeyboard(searchEditText)
                    // Input type 0 (TYPE_NULL) keeps the system keyboard from opening on the
                    // EditText while an embedded page is in front; the keyboard branch and
                    // collapse restore the saved type.
                    searchEditText?.inputType = 0
                    //设置面板高度
                    updateInputPanelHeight(softKeyboardHeight, inputType)
                } else {
                    //设置面板高度
                    updateInputPanelHeight(softKeyboardHeight, inputType)
                    //恢复缓存的输入类型
                    savedInputType?.run {
                        // Restores the type taken in attachSearchView, or plain text when none was
                        // recorded.
                        searchEditText?.inputType = this
                    } ?: let {
                        searchEditText?.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    //展示软键盘
                    WelderexAppKeyboardApi.showKeyboard(searchEditText)
                }
            }
        }
    }


    /**
     * 更新输入面板高度
     * @param panelHeight Int
     * @param inputType AppInputType
     */
    private suspend fun updateInputPanelHeight(panelHeight: Int, inputType: AppInputType) {
        // The panel gets the stored keyboard height, so switching from keyboard to handwriting
        // keeps the layout level. Example: a keyboard measured at 820 px gives a panel 820 px
        // tall.
        debug(logTag, "updateInputPanelHeight() panelHeight=$panelHeight inputType=$inputType")
        binding.contentInputPanel.run {
            layoutParams = layoutParams.apply {
                height = panelHeight
            }
            // For the keyboard the panel itself is hidden, since the system keyboard fills that
            // space.
            if (inputType == AppInputType.TYPE_KEYBOARD) {//如果是键盘，需要直接隐藏键盘面板
                binding.contentInputPanel.setVisible(false)
            } else {
                updateKeyboardPanelStatus(true)
                //面板尚未显示时，先等待一段时间再展示
                if (!binding.contentInputPanel.isVisible) {
                    // A hidden panel waits 300 ms before appearing; an already visible panel
                    // switches at once, with no delay or animation.
                    delay(300)
                }
                val panelView = binding.contentInputPanel
                if (inputType == AppInputType.TYPE_ASR || inputType == AppInputType.TYPE_HWR) {
                    if (!panelView.isVisible) {
                        //设置初始位置
                        panelView.apply {
                            //初始位置在弹起高度的距离Y
                            translationY = height.toFloat()
                            visibility = View.VISIBLE
                            //动画结束位置为0
                            animate().apply {
                                translationY(0f)
                                duration = 300
                            }.start()
                        }
                    }

                } else {
                    // Any other type that reaches here gets no panel.
                    binding.contentInputPanel.setVisible(false)
                }
            }
        }
    }

    /**
     * 更新软键盘布局的状态
     */
    private fun updateKeyboardPanelStatus(show:Boolean,isInitData:Boolean=false){
        dLog("$logTag->updateKeyboardPanelStatus() show=$show isInitData=$isInitData")

        // When the host reports its search view visible, the whole root follows show; otherwise
        // the root always stays visible and only the inner panel hides.
        if(floatingSearchListener?.isSearchVisible() == true){
            //显示了搜索视图时，收起键盘布局需要同时隐藏根布局
            if(!show){
                binding.root.setVisible(false)
            }else{
                binding.root.setVisible(true)
            }
        }else{
            binding.root.setVisible(true)
        }
        // With isInitData only the root visibility is set; the panel, input type and icon
        // selection are left alone.
        if (!show && !isInitData) {
            //如果是收起而非初始化
            binding.contentInputPanel.setVisible(false)
            //恢复原有输入类型并重置菜单选中状态
            savedInputType?.run {
                searchEditText?.inputType = this
            } ?: let {
                searchEditText?.inputType = InputType.TYPE_CLASS_TEXT
            }
            // Clearing all three flags makes the next tap on any icon open its panel rather than
            // collapse it.
            binding.ivInputKeyboard.isSelected = false
            binding.ivInputAsr.isSelected = false
            binding.ivInputHwr.isSelected = false
        }
    }

    override fun initViews() {
        //初始化输入菜单
        inputPanelMenus?.run {
            setInputPanelMenus(this)
        }
        //初始化菜单
        updateKeyboardPanelStatus(show = false,true)
        //相关View初始化好了
        launch {
            // Waits 50 ms before applying the default input type, so it runs after the current
            // setup work and not inside it.
            delay(50)
            initKeyboardInputType()
        }
    }

    /**
     * 关联搜索框
     */
    fun attachSearchView(editText: EditText?,onFloatingSearchListener: AppFloatingSearchFragment.SearchHost) {
        // May be called before or after the view exists; when the fragment is not visible,
        // initKeyboardInputType is left to initViews.
        nLog("$logTag->attachSearchView() old searchView=${searchEditText?.id} editText=${editText?.id} autoShowKeyboard=$autoShowKeyboard defaultInputType=$defaultInputType isVisible=$isVisible isAdded=$isAdded isActive=$isActive")
        //初始化操作
        editText?.run {
            //0x03 即 IME_ACTION_SEARCH
            imeOptions = 0x03
            // Turning off horizontal scrolling with maxLines 9 lets a long query wrap onto up to
            // nine lines.
            setHorizontallyScrolling(false)
            maxLines = 9
        }


        // savedInputType is read here, before any panel sets the type to 0, and is the value
        // restored when the keyboard returns or the panel collapses.
        this.searchEditText = editText
        //记录初始输入状态
        savedInputType = editText?.inputType

        this.floatingSearchListener = onFloatingSearchListener

        // canSearch sets autoShowKeyboard, which both initKeyboardInputType and onResume check
        // before opening the keyboard.
        autoShowKeyboard = onFloatingSearchListener.canSearch()

        defaultInputType = onFloatingSearchListener.getInputType()

        if(isVisible){
            initKeyboardInputType()
        }
    }

    /**
     * 隐藏输入面板
     */
    fun hideInputPanel() {
        dLog("$logTag->hideInputPanel() isVisible=$isVisible isAdded=$isAdded isActive=$isActive")
        // Does nothing while the fragment is not visible; otherwise the hide and collapse are
        // posted to the root and run after the current message.
        if (!isVisible) {
            return
        }
        binding.root.post {
            WelderexAppKeyboardApi.hideKeyboard(searchEditText)
            updateKeyboardPanelStatus(false)
        }
    }

    /**
     * 搜索模块键盘输入
     * @param input CharSequence?
     * @param isAppend Boolean
     */
    fun onSearchKeyInput(input: CharSequence?, isAppend: Boolean) {
        nLog("$logTag->onSearchKeyInput() input=$input isAppend=$isAppend")
        // Only append mode changes anything; isAppend false leaves the text unchanged.
        searchEditText?.run {
            if (isAppend) {
                //在光标位置执行插入操作
                runCatching {
                    //修正光标的安全范围
                    val selectionStart = selectionStart.coerceAtLeast(0)

                    // selectionStart is -1 when there is no selection, hence the clamp to 0; with
                    // a selected range the input goes before it without replacing it, and any
                    // failure is logged, not thrown.
                    text.insert(selectionStart, input)
                }.onFailure {
                    exception(logTag, it)
                }

            }
        }
    }

    /**
     * 设置输入面板菜单
     * 入参inputType的可选值为AppInputType枚举对象
     *
     * val inputType = AppInputType.TYPE_KEYBOARD // 键盘输入
     *
     * val inputType = AppInputType.TYPE_HWR // 手写输入
     *
     * val inputType = AppInputType.TYPE_ASR // 语音输入
     *
     * val inputType = AppInputType.TYPE_OCR // 拍照识词
     *
     * val inputType = AppInputType.TYPE_FUZZY_QUERY // 通配符
     *
     * val inputType = AppInputType.TYPE_USE_HELP //输入帮助
     *
     * @param inputType 菜单类型数组
     */
    fun setInputPanelMenus(inputType: Array<AppInputType>) {
        nLog("$logTag->setInputPanelMenus() isVisible=$isVisible isAdded=$isAdded isActive=$isActive viewBindingViewInited=$isViewsInited")
        // Returns before the fragment is added or its views are ready, and never hides an icon, so
        // a later call adds to the icons already shown.
        if(!isAdded || !isViewsInited){
            return
        }
        runCatching {
            inputType.forEach {
                when (it) {
                    AppInputType.TYPE_KEYBOARD -> binding.ivInputKeyboard.setVisible(true)
                    AppInputType.TYPE_HWR -> binding.ivInputHwr.setVisible(true)
                    AppInputType.TYPE_ASR -> binding.ivInputAsr.setVisible(true)
                    AppInputType.TYPE_OCR -> binding.ivInputOcr.setVisible(true)
                    // The fuzzy query type shows the wildcard group, whose star and mark keys are
                    // wired in onViewReady.
                    AppInputType.TYPE_FUZZY_QUERY -> binding.contentWildcard.setVisible(true)
                    AppInputType.TYPE_USE_HELP ->
                        binding.ivInputHelp.setVisible(true)

                    else -> {

                    }
                }
            }

        }.onFailure {
            exception(logTag, it)
        }

    }

    override fun onGlobalLayout() {
        // Ignores layout passes when the fragment is inactive or hidden, so only the visible panel
        // reacts to the keyboard.
        if (!isActive || !isVisible) {
            return
        }
        activity?.window?.run {
            //获取 Activity 最外层的 DecorView
            val windowRootView = decorView
            //获取当前可视区域
            windowRootView.getWindowVisibleDisplayFrame(visibleFrame)
            //计算出可视区域以下的高度，用屏幕的高度减去可视区域到头部的距离，就等于键盘的高度 +可能的activity导航栏高度
            val screenHeight = windowRootView.rootView?.height ?: 0
            // Example: root height 2400 px and visible bottom 1580 px give 820, above 2400 × 0.15
            // = 360, so the keyboard counts as open; a 120 px navigation bar alone stays below the
            // threshold.
            val heightDifference = (screenHeight - visibleFrame.bottom)
            //高度差 > 阈值，说明键盘弹起了
            if (heightDifference > screenHeight * keyboardRatioThreshold) {
                //只在键盘由收起变为弹起时处理
                if (keyboardHeightDifference == 0) {
                    debug(logTag, 
                        "initKeyboardStatusChangedListener() windowRootView=$windowRootView " +
                                "screenHeight=$screenHeight heightDifference=$heightDifference"
                    )
                    //键盘弹起
                    keyboardHeightDifference = heightDifference
                    if (softKeyboardHeight != heightDifference) {
                        // The measured height is written through the CacheKey delegate and sizes
                        // the next handwriting or voice panel.
                        softKeyboardHeight = heightDifference
                    }
                    // Keyboard up always shows the panel root, even when the host's search view
                    // hid it earlier.
                    updateKeyboardPanelStatus(true)
                }
            } else {
                //之前记录为弹起，说明键盘收起了
                if (keyboardHeightDifference != 0) {
                    debug(logTag, 
                        "initKeyboardStatusChangedListener() windowRootView=$windowRootView " +
                                "screenHeight=$screenHeight heightDifference=$heightDifference"
                    )
                    keyboardHeightDifference = 0
                    // Collapses only with the keyboard icon selected; with handwriting or voice
                    // selected the keyboard going down is expected, since those types hide it.
                    if (binding.ivInputKeyboard.isSelected) {
                        //键盘菜单选中时，需要同时收起键盘布局
                        updateKeyboardPanelStatus(false)
                    }
                }
            }
        }
    }

    override fun onViewReady() {
        binding.ivInputKeyboard.setOnSingleClickListener {
            showKeyboardPanel(true)
        }
        binding.ivInputHwr.setOnSingleClickListener { showHwrPanel() }
        binding.ivInputAsr.setOnSingleClickListener {
            showAsrPanel()
        }
        binding.ivInputOcr.setOnSingleClickListener { showOcrPanel() }
        binding.ivInputHelp.setOnSingleClickListener { showHelpPanel() }

        //初始化键盘符号相关按键
        binding.ivInputStar.setOnSingleClickListener { insertStar() }
        binding.ivInputMark.setOnSingleClickListener { insertMark() }
    }

    override fun onResume() {
        super.onResume()
        runCatching {
            //先移除已存在的全局布局监听器，避免重复添加
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        }.onFailure {
            exception(logTag, it)
        }

        runCatching {
            // Posted so it runs after the EditText's pending work; selecting all existing text
            // lets new typing replace the old query.
            searchEditText?.post {
                searchEditText?.run {
                    //有文本时执行全选操作
                    if (!text.isNullOrEmpty()) {
                        selectAll()
                    }
                }
                // The keyboard reopens on resume only when allowed and no handwriting or voice
                // page was left selected, so those pages stay in front.
                if (autoShowKeyboard && !binding.ivInputHwr.isSelected && !binding.ivInputAsr.isSelected) {
                    showKeyboardPanel(false)
                }
            }
        }.onFailure {
            exception(logTag, it)
        }

    }


    override fun onPause() {
        super.onPause()
        //移除全局布局监听器
        runCatching {
            // With the listener removed while paused, layout changes are not measured and the open
            // or closed latch keeps its last value.
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }.onFailure {
            exception(logTag, it)
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 空操作
     */
    private object EmptyGrantedAction : () -> Unit {
        /**
         * A fixed no-op, so a granted recording permission opens nothing by itself.
         */
        override fun invoke() {
        }
    }

    /**
     * 空操作
     */
    private object EmptyDeniedAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * 空操作
     */
    private object EmptyCameraDeniedAction : () -> Unit {
        override fun invoke() {
        }
    }

}
