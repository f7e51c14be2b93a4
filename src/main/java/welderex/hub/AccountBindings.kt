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
    val titleText: TextView = root.findViewById<TextView>(R.id.titleText)!!
    val backButton: View = root.findViewById<View>(R.id.backButton)!!
}

class ActivitySetUserNameBinding private constructor(private val rootView: View) : ViewBinding {
    class IconBar(root: View) {
        val iconImage: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    val nameInput: EditText = rootView.findViewById<EditText>(R.id.nameInput)!!
    val clearButton: View = rootView.findViewById<View>(R.id.clearButton)!!
    val submitButton: View = rootView.findViewById<View>(R.id.submitButton)!!
    val titleBar = AccountTitleBar(rootView)
    val iconBar: IconBar? = IconBar(rootView)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivitySetUserNameBinding(inflater.inflate(R.layout.activity_set_user_name, parent, attach))
    }
}

class WelderexBindEmailBinding private constructor(private val rootView: View) : ViewBinding {
    class ExtraField(root: View) {
        val iconView: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    class PolicyBar(root: View) {
        val agreementText: TextView = root.findViewById<TextView>(R.id.agreementText)!!
        val privacyText: TextView = root.findViewById<TextView>(R.id.privacyText)!!
    }

    val emailInput: EditText = rootView.findViewById<EditText>(R.id.emailInput)!!
    val clearButton: View = rootView.findViewById<View>(R.id.clearButton)!!
    val submitButton: View = rootView.findViewById<View>(R.id.submitButton)!!
    val titleBar = AccountTitleBar(rootView)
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

class ActivitySignUpBinding private constructor(private val rootView: View) : ViewBinding {
    class EmailRegisteredView(root: View) {
        val inputUserEmail: EditText = root.findViewById<EditText>(R.id.inputUserEmail)!!
        val inputUserPwd: EditText = root.findViewById<EditText>(R.id.inputUserPwd)!!
        val inputUserPwdConfirm: EditText = root.findViewById<EditText>(R.id.inputUserPwdConfirm)!!
        val ivClearEmail: ImageView = root.findViewById<ImageView>(R.id.account)!!
        val ivShowPwd: ImageView = root.findViewById<ImageView>(R.id.password)!!
        val ivShowPwdConfirm: ImageView = root.findViewById<ImageView>(R.id.password_confirm)!!
    }

    class HeaderView(root: View) {
        val ivIcon: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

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

class WelderexForgetPasswordBinding private constructor(private val rootView: View) : ViewBinding {
    class VoiceLayout(root: View) {
        val voiceSection: View = root.findViewById<View>(R.id.voiceSection)!!
        val voiceSection2: View = root.findViewById<View>(R.id.voiceSection2)!!
        val voiceSection3: View = root.findViewById<View>(R.id.voice_section)!!
        val voiceSection4: View = root.findViewById<View>(R.id.voiceSection4)!!
    }

    class AccountSection(val root: View) {
        val accountEdit: EditText = root.findViewById<EditText>(R.id.accountEdit)!!
        val passwordEdit: EditText = root.findViewById<EditText>(R.id.passwordEdit)!!
        val clearButton: View = root.findViewById<View>(R.id.clear_button)!!
        val sendCodeButton: TextView = root.findViewById<TextView>(R.id.send_code_button)!!
        val voiceLayout = VoiceLayout(root)
    }

    class UpdatePwdSection(val root: View) {
        val newPwdEdit: EditText = root.findViewById<EditText>(R.id.newPwdEdit)!!
        val confirmPwdEdit: EditText = root.findViewById<EditText>(R.id.confirmPwdEdit)!!
        val showNewPwdButton: ImageView = root.findViewById<ImageView>(R.id.show_new_pwd_button)!!
        val showConfirmPwdButton: ImageView = root.findViewById<ImageView>(R.id.show_confirm_pwd_button)!!
    }

    class IconSection(root: View) {
        val icon: ImageView = root.findViewById<ImageView>(R.id.headerIcon)!!
    }

    val accountSection = AccountSection(rootView.findViewById<View>(R.id.accountSection)!!)
    val updatePwdSection = UpdatePwdSection(rootView.findViewById<View>(R.id.updatePwdSection)!!)
    val errorText: TextView = rootView.findViewById<TextView>(R.id.errorText)!!
    val errorText2: TextView = rootView.findViewById<TextView>(R.id.error_text_2)!!
    val nextButton: TextView = rootView.findViewById<TextView>(R.id.next_button)!!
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
