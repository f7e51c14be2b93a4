/*
 * Wraps each account-screen layout in a ViewBinding with a private constructor, so the companion's
 * inflate overloads are the only way to build one. Every view is resolved eagerly by
 * findViewById(...)!! in property initializers, in declaration order. A layout missing any of
 * these ids therefore throws a NullPointerException while the binding is being constructed, not
 * later when the view is first used. Group classes such as AccountTitleBar and the nested ones
 * take a View and search under it. Most are given the layout root itself, so findViewById returns
 * the first match anywhere in the layout. The forget-password sections instead search only inside
 * their own containers.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/*
 * ViewBindings of the account screens: activity_set_user_name, activity_bind_email, activity_sign_up,
 * activity_forget_password. Groups are views found from the root.
 */

class AccountTitleBar(root: View) {
    /**
     * Shared by the set-user-name, bind-email, forget-password, bind-mobile and profile-web
     * bindings, so each of those layouts must contain both titleText and backButton. Every caller
     * here passes the layout root, so both ids are searched over the whole layout.
     */
    val titleText: TextView = root.findViewById<TextView>(R.id.titleText)!!
    val backButton: View = root.findViewById<View>(R.id.backButton)!!
}

/**
 * rootView is whatever the inflater returned. When inflate is called with attach true and a
 * non-null parent, LayoutInflater returns the parent rather than the inflated layout. In that case
 * getRoot() and every lookup cover the parent's whole tree; the same holds for every binding in
 * this file.
 */
class ActivitySetUserNameBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Searches for headerIcon under the view it is given, which here is the whole layout. The same
     * id is read by the header groups of the other bindings.
     */
    class IconBar(root: View) {
        val iconImage: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    val nameInput: EditText = rootView.findViewById<EditText>(R.id.nameInput)!!
    val clearButton: View = rootView.findViewById<View>(R.id.clearButton)!!
    val submitButton: View = rootView.findViewById<View>(R.id.submitButton)!!
    val titleBar = AccountTitleBar(rootView)
    /**
     * Typed nullable, but the initializer always builds an IconBar, so the property is never null
     * after construction. A layout without headerIcon makes the constructor throw instead of
     * leaving this null.
     */
    val iconBar: IconBar? = IconBar(rootView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent and without attaching. With a null parent, LayoutInflater does
         * not apply the root's layout_ attributes from the XML, so the root only gets layout
         * params from whoever later adds it, such as setContentView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        /**
         * Inflation and every view lookup happen in this one call, so any missing id surfaces
         * here.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivitySetUserNameBinding(inflater.inflate(R.layout.activity_set_user_name, parent, attach))
    }
}

/**
 * Binding for activity_bind_email: an e-mail input with clear and submit buttons, the shared title
 * bar, a header icon and the agreement and privacy texts.
 */
class WelderexBindEmailBinding private constructor(private val rootView: View) : ViewBinding {
    class ExtraField(root: View) {
        val iconView: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    /**
     * Reads agreementText and privacyText. AgreementView, Agreement and AgreementRow in the other
     * bindings read the same two ids, so each of those layouts carries both.
     */
    class PolicyBar(root: View) {
        val agreementText: TextView = root.findViewById<TextView>(R.id.agreementText)!!
        val privacyText: TextView = root.findViewById<TextView>(R.id.privacyText)!!
    }

    val emailInput: EditText = rootView.findViewById<EditText>(R.id.emailInput)!!
    val clearButton: View = rootView.findViewById<View>(R.id.clearButton)!!
    val submitButton: View = rootView.findViewById<View>(R.id.submitButton)!!
    val titleBar = AccountTitleBar(rootView)
    /**
     * Never null once built, as with iconBar above; a missing headerIcon throws during
     * construction.
     */
    val extraField: ExtraField? = ExtraField(rootView)
    val policyBar = PolicyBar(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            WelderexBindEmailBinding(inflater.inflate(R.layout.activity_bind_email, parent, attach))
    }
}

/**
 * Binding for activity_sign_up. EmailRegisteredView is initialized first, so the e-mail and
 * password fields and their icons are looked up before the sign-up view, header, toolbar and
 * agreement.
 */
class ActivitySignUpBinding private constructor(private val rootView: View) : ViewBinding {
    class EmailRegisteredView(root: View) {
        val inputUserEmail: EditText = root.findViewById<EditText>(R.id.inputUserEmail)!!
        val inputUserPwd: EditText = root.findViewById<EditText>(R.id.inputUserPwd)!!
        val inputUserPwdConfirm: EditText = root.findViewById<EditText>(R.id.inputUserPwdConfirm)!!
        /**
         * The clear-email and show-password icons are found by the ids account, password and
         * password_confirm, not by ids matching their field names.
         */
        val ivClearEmail: ImageView = root.findViewById<ImageView>(R.id.account)!!
        val ivShowPwd: ImageView = root.findViewById<ImageView>(R.id.password)!!
        val ivShowPwdConfirm: ImageView = root.findViewById<ImageView>(R.id.password_confirm)!!
    }

    class HeaderView(root: View) {
        val ivIcon: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    /**
     * Reads the same backButton and titleText ids as AccountTitleBar, but keeps its own field
     * names and its own class.
     */
    class Toolbar(root: View) {
        val ivBack: View = root.findViewById<View>(R.id.backButton)!!
        val tvTitle: TextView = root.findViewById<TextView>(R.id.titleText)!!
    }

    class AgreementView(root: View) {
        val tvUserAgreement: TextView = root.findViewById<TextView>(R.id.agreementText)!!
        val tvPrivacyPolicy: TextView = root.findViewById<TextView>(R.id.privacyText)!!
    }

    val emailRegisteredView = EmailRegisteredView(rootView)
    val btnSignUp: View = rootView.findViewById<View>(R.id.checkbox)!!
    /**
     * headerView and agreementView are typed nullable but are always constructed here, so neither
     * is null after the binding exists.
     */
    val headerView: HeaderView? = HeaderView(rootView)
    val toolbar = Toolbar(rootView)
    val agreementView: AgreementView? = AgreementView(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivitySignUpBinding(inflater.inflate(R.layout.activity_sign_up, parent, attach))
    }
}

/**
 * Binding for activity_forget_password. Unlike the other bindings, it scopes two groups to
 * container views, accountSection and updatePwdSection, whose lookups then only see those
 * containers and their children.
 */
class WelderexForgetPasswordBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Built from AccountSection's container, so all four voice views must sit inside
     * accountSection. voiceSection3 is the one found under the snake-case id voice_section.
     */
    class VoiceLayout(root: View) {
        val voiceSection: View = root.findViewById<View>(R.id.voiceSection)!!
        val voiceSection2: View = root.findViewById<View>(R.id.voiceSection2)!!
        val voiceSection3: View = root.findViewById<View>(R.id.voice_section)!!
        val voiceSection4: View = root.findViewById<View>(R.id.voiceSection4)!!
    }

    /**
     * root is exposed as a property, together with the fields found inside it. The edits, clear
     * button and send-code button must be children of the accountSection container.
     */
    class AccountSection(val root: View) {
        val accountEdit: EditText = root.findViewById<EditText>(R.id.accountEdit)!!
        val passwordEdit: EditText = root.findViewById<EditText>(R.id.passwordEdit)!!
        val clearButton: View = root.findViewById<View>(R.id.clear_button)!!
        val sendCodeButton: TextView = root.findViewById<TextView>(R.id.send_code_button)!!
        val voiceLayout = VoiceLayout(root)
    }

    /**
     * Same pattern for the new-password step: newPwdEdit, confirmPwdEdit and both show buttons
     * must be children of updatePwdSection.
     */
    class UpdatePwdSection(val root: View) {
        val newPwdEdit: EditText = root.findViewById<EditText>(R.id.newPwdEdit)!!
        val confirmPwdEdit: EditText = root.findViewById<EditText>(R.id.confirmPwdEdit)!!
        val showNewPwdButton: ImageView = root.findViewById<ImageView>(R.id.show_new_pwd_button)!!
        val showConfirmPwdButton: ImageView = root.findViewById<ImageView>(R.id.show_confirm_pwd_button)!!
    }

    class IconSection(root: View) {
        val icon: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    /**
     * The container is resolved first with its own !!. A missing accountSection therefore fails
     * before any of its fields are looked up.
     */
    val accountSection = AccountSection(rootView.findViewById<View>(R.id.accountSection)!!)
    val updatePwdSection = UpdatePwdSection(rootView.findViewById<View>(R.id.updatePwdSection)!!)
    /**
     * errorText and errorText2 use differently styled ids (errorText, error_text_2). Both are
     * searched on the whole layout, outside the two sections.
     */
    val errorText: TextView = rootView.findViewById<TextView>(R.id.errorText)!!
    val errorText2: TextView = rootView.findViewById<TextView>(R.id.error_text_2)!!
    val nextButton: TextView = rootView.findViewById<TextView>(R.id.next_button)!!
    /**
     * IconSection searches the whole layout for headerIcon, not just one section. It is typed
     * nullable but never null once built.
     */
    val iconSection: IconSection? = IconSection(rootView)
    val titleBar = AccountTitleBar(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            WelderexForgetPasswordBinding(inflater.inflate(R.layout.activity_forget_password, parent, attach))
    }
}

/** Sign-on screen (activity_sign_on); the one-letter names are the ones WelderexSignOnActivity reads. */
class ActivityBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each one-letter field is bound to the id in its initializer. This group searches the whole
     * layout, including the accountPanel container itself, which b holds.
     */
    class AccountPanel(root: View) {
        val b: View = root.findViewById<View>(R.id.accountPanel)!!
        val d: EditText = root.findViewById<EditText>(R.id.accountInput)!!
        val e: EditText = root.findViewById<EditText>(R.id.passwordInput)!!
        val f: ImageView = root.findViewById<ImageView>(R.id.z)!!
        val g: ImageView = root.findViewById<ImageView>(R.id.K)!!
        /**
         * h reads accountTrialHint, while MobilePanel.g reads mobileTrialHint, so each panel has
         * its own hint view.
         */
        val h: TextView = root.findViewById<TextView>(R.id.accountTrialHint)!!
        val i: TextView = root.findViewById<TextView>(R.id.Q0)!!
    }

    class Header(root: View) {
        val c: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    class Agreement(root: View) {
        /**
         * No type argument is given to findViewById here. The view type comes from the declared
         * property type, AppCompatCheckBox.
         */
        val c: androidx.appcompat.widget.AppCompatCheckBox = root.findViewById(R.id.b1)!!
        val d: TextView = root.findViewById<TextView>(R.id.privacyText)!!
        val e: TextView = root.findViewById<TextView>(R.id.agreementText)!!
    }

    /**
     * Built from MobilePanel with the same root, so these ids are searched over the whole layout.
     * resendHint, voiceTip and voiceLabel are also read by WelderexBindMobileBinding.VoiceGroup.
     */
    class VoiceBlock(root: View) {
        val b: TextView = root.findViewById<TextView>(R.id.resendHint)!!
        val c: TextView = root.findViewById<TextView>(R.id.T0)!!
        val d: TextView = root.findViewById<TextView>(R.id.voiceTip)!!
        val e: TextView = root.findViewById<TextView>(R.id.voiceLabel)!!
    }

    class MobilePanel(root: View) {
        val b: EditText = root.findViewById<EditText>(R.id.codeInput)!!
        val c: EditText = root.findViewById<EditText>(R.id.phoneInput)!!
        val d: ImageView = root.findViewById<ImageView>(R.id.E)!!
        val e = VoiceBlock(root)
        /**
         * f holds the mobilePanel container itself. It is looked up after codeInput and phoneInput
         * and does not scope their lookups.
         */
        val f: View = root.findViewById<View>(R.id.mobilePanel)!!
        val g: TextView = root.findViewById<TextView>(R.id.mobileTrialHint)!!
        val h: TextView = root.findViewById<TextView>(R.id.S0)!!
    }

    /**
     * b is typed ImageView here, while AccountTitleBar and the other bars take backButton as a
     * plain View. In this layout the back button must be an ImageView.
     */
    class TitleBar(root: View) {
        val b: ImageView = root.findViewById<ImageView>(R.id.backButton)!!
        val f: TextView = root.findViewById<TextView>(R.id.signUpLink)!!
        val g: TextView = root.findViewById<TextView>(R.id.headerExtraItem)!!
        val h: TextView = root.findViewById<TextView>(R.id.titleText)!!
    }

    /**
     * The top-level properties initialize in this order: account panel, c, header, agreement, the
     * otherLoginContainer, mobile panel, then title bar.
     */
    val b = AccountPanel(rootView)
    val c: TextView = rootView.findViewById<TextView>(R.id.d)!!
    /**
     * d and e are typed nullable but always constructed, so neither is null after construction.
     */
    val d: Header? = Header(rootView)
    val e: Agreement? = Agreement(rootView)
    /**
     * The property is typed LinearLayout, so otherLoginContainer must be a LinearLayout in
     * activity_sign_on.
     */
    val f: android.widget.LinearLayout = rootView.findViewById<android.widget.LinearLayout>(R.id.otherLoginContainer)!!
    val g = MobilePanel(rootView)
    val h = TitleBar(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivityBinding(inflater.inflate(R.layout.activity_sign_on, parent, attach))
    }
}

/** Bind-mobile screen (activity_bind_mobile). */
class WelderexBindMobileBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Receives Form's root, which is the whole layout. Field names differ from the ids: smsButton
     * reads voiceLabel, voiceTipView reads voiceTip, and voiceButton reads voice_button.
     */
    class VoiceGroup(root: View) {
        val voiceButton: TextView = root.findViewById<TextView>(R.id.voice_button)!!
        val voiceTipView: TextView = root.findViewById<TextView>(R.id.voiceTip)!!
        val smsButton: TextView = root.findViewById<TextView>(R.id.voiceLabel)!!
        val resendHint: TextView = root.findViewById<TextView>(R.id.resendHint)!!
    }

    /**
     * Holds the phone and code inputs, the clear-phone and get-code buttons, and the voice group,
     * all searched across the whole layout.
     */
    class Form(root: View) {
        val phoneEdit: EditText = root.findViewById<EditText>(R.id.phoneInput)!!
        val codeEdit: EditText = root.findViewById<EditText>(R.id.codeInput)!!
        val clearPhoneButton: View = root.findViewById<View>(R.id.clear_phone_view)!!
        val getCodeButton: TextView = root.findViewById<TextView>(R.id.get_code_btn)!!
        val voiceGroup = VoiceGroup(root)
    }

    class AccountInfo(root: View) {
        val accountIconView: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    class AgreementRow(root: View) {
        val userAgreementView: TextView = root.findViewById<TextView>(R.id.agreementText)!!
        val privacyPolicyView: TextView = root.findViewById<TextView>(R.id.privacyText)!!
    }

    val form = Form(rootView)
    val titleBar = AccountTitleBar(rootView)
    val confirmButton: TextView = rootView.findViewById<TextView>(R.id.confirm_button)!!
    /**
     * Never null once constructed, like the other header-icon groups.
     */
    val accountInfo: AccountInfo? = AccountInfo(rootView)
    val agreementRow = AgreementRow(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            WelderexBindMobileBinding(inflater.inflate(R.layout.activity_bind_mobile, parent, attach))
    }
}

/** Third-party sign-in screen (activity_other_login): only a back button while the sign-in runs. */
class WelderexOtherLoginBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The only view this binding resolves; anything else in activity_other_login has to be reached
     * through getRoot().
     */
    val backButton: View = rootView.findViewById<View>(R.id.backButton)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            WelderexOtherLoginBinding(inflater.inflate(R.layout.activity_other_login, parent, attach))
    }
}

/** Account and security screen (activity_user_info). */
class ActivityWelderexUserInfoBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * hBack and hFocusTitle read the same backButton and titleText ids as AccountTitleBar.
     */
    class Header(root: View) {
        val hBack: View = root.findViewById<View>(R.id.backButton)!!
        val hFocusTitle: TextView = root.findViewById<TextView>(R.id.titleText)!!
    }

    /**
     * Each row of the screen is a direct property. For e-mail, mobile and password there is a row
     * view and its text, and e-mail has two row views (linEmail, lin_email_item). For Huawei,
     * WeChat, QQ and Weibo there is a button and a bind-state text. WeChat, QQ and Weibo also have
     * a lin_ row view; Huawei does not.
     */
    val linHeader = Header(rootView)
    val linEmail: View = rootView.findViewById<View>(R.id.linEmail)!!
    val linEmailItem: View = rootView.findViewById<View>(R.id.lin_email_item)!!
    val tvEmail: TextView = rootView.findViewById<TextView>(R.id.tvEmail)!!
    val linMobile: View = rootView.findViewById<View>(R.id.lin_mobile)!!
    val tvMobile: TextView = rootView.findViewById<TextView>(R.id.tvMobile)!!
    val linPassword: View = rootView.findViewById<View>(R.id.lin_password)!!
    val tvPassword: TextView = rootView.findViewById<TextView>(R.id.tvPassword)!!
    /**
     * The ids mix camel and snake case (btn_huawei next to btnWechat, lin_mobile next to
     * linEmail). Any id renamed in the layout has to match these strings exactly.
     */
    val thirdPartyLay: View = rootView.findViewById<View>(R.id.thirdPartyLay)!!
    val btnHuawei: View = rootView.findViewById<View>(R.id.btn_huawei)!!
    val tvHuaweiBind: TextView = rootView.findViewById<TextView>(R.id.tvHuaweiBind)!!
    val btnWechat: View = rootView.findViewById<View>(R.id.btnWechat)!!
    val linWechat: View = rootView.findViewById<View>(R.id.lin_wechat)!!
    val tvWechatBind: TextView = rootView.findViewById<TextView>(R.id.tvWechatBind)!!
    val btnQq: View = rootView.findViewById<View>(R.id.btnQq)!!
    val linQq: View = rootView.findViewById<View>(R.id.lin_qq)!!
    val tvQqBind: TextView = rootView.findViewById<TextView>(R.id.tvQqBind)!!
    val btnWeibo: View = rootView.findViewById<View>(R.id.btnWeibo)!!
    val linWeibo: View = rootView.findViewById<View>(R.id.lin_weibo)!!
    val tvWeiboBind: TextView = rootView.findViewById<TextView>(R.id.tvWeiboBind)!!
    val tvAccountCancel: TextView = rootView.findViewById<TextView>(R.id.tv_account_cancel)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivityWelderexUserInfoBinding(inflater.inflate(R.layout.activity_user_info, parent, attach))
    }
}

/** Profile web page (activity_set_user_info_web): title bar and the container the web view goes in. */
class ActivitySetUserInfoWebBinding private constructor(private val rootView: View) : ViewBinding {
    val titleBar = AccountTitleBar(rootView)
    /**
     * The property is typed FrameLayout, so webContainer must be a FrameLayout in
     * activity_set_user_info_web.
     */
    val webContainer: android.widget.FrameLayout = rootView.findViewById<android.widget.FrameLayout>(R.id.webContainer)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivitySetUserInfoWebBinding(inflater.inflate(R.layout.activity_set_user_info_web, parent, attach))
    }
}
