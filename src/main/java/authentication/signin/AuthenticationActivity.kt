/*
 * Hosts the sign-in and sign-up fragments in one container, picks the first fragment from the
 * launch intent's action, and moves between fragments as they report progress through the
 * Authentication callbacks. showFragment stacks a new fragment on top with a back-stack entry,
 * while replaceFragment swaps out everything in the container. When sign-in returns backups,
 * BackupAvailabilityFragment asks about them, and restore passes them to BackupActivity. Every
 * path to completion goes through done(), which asks MessageService to restart its socket, sets
 * RESULT_OK and finishes.
 */
package authentication.signin

import activities.ActivityBase

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import authentication.signin.fragments.SignInFragment
import authentication.signin.fragments.SignUpFragment
import authentication.signin.fragments.SignUpWithEmailStep1Fragment
import authentication.signin.fragments.SignUpWithEmailStep2Fragment
import authentication.signin.fragments.SignUpWithEmailVerificationFragment

import backup.Backup
import backup.BackupActivity
import backup.availability.BackupAvailability
import backup.availability.BackupAvailabilityFragment

import entities.data.auth.Authorization

import net.talrolor.xmap.R

import services.MessageService

class AuthenticationActivity : ActivityBase(), Authentication, BackupAvailability {
	
	companion object {
		const val actionSignInWithEmail = "actionSignInWithEmail"
		const val keyUri = "keyUri"
		const val actionSignInWithUsername = "actionSignInWithUsername"
		const val actionSignUpWithUsername = "actionSignUpWithUsername"
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_signin)
		// On recreation the fragment manager restores the existing fragments.
		if (savedInstanceState != null) return
		
		val intent = intent
		val action = intent.action
		// A missing or unknown action falls back to the plain sign-in screen, the same as
		// actionSignInWithUsername.
		val fragment = when(action) {
			actionSignInWithUsername -> {
				SignInFragment.newInstance(null)
			}
			actionSignUpWithUsername -> SignUpFragment()
			// Passes the keyUri extra to the sign-in fragment; it is null when the intent has no
			// such extra.
			actionSignInWithEmail -> SignInFragment.newInstance(intent.getParcelableExtra(keyUri))
			else -> SignInFragment.newInstance(null)
		}
		
		// The first fragment gets no back-stack entry, so pressing back on it goes past the stack
		// and closes the activity.
		supportFragmentManager
			.beginTransaction()
			.add(R.id.container, fragment)
			.commit()
	}
	
	/**
	 * Acts only while a SignInFragment is in the container. For example, a VIEW intent with path
	 * /login/abc passes its whole Uri on, while /signup/abc or an empty path is ignored.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		
		intent ?: return
		val fragment = supportFragmentManager.findFragmentById(R.id.container)
		if (fragment !is SignInFragment) return
		
		val action = intent.action ?: return
		if (action != Intent.ACTION_VIEW) return
		
		val data = intent.data ?: return
		val pathSegments = data.pathSegments
		val key = pathSegments.firstOrNull() ?: return
		if (key == "login") {
			fragment.authenticationWithProvider(data)
		}
	}
	
	/**
	 * Back on the backup offer counts as declining it, so sign-in completes instead of returning
	 * to the sign-in form.
	 */
	override fun onBackPressed() {
		val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
		if (currentFragment is BackupAvailabilityFragment) {
			done()
		} else {
			super.onBackPressed()
		}
	}
	
	/**
	 * A null or empty list finishes at once; otherwise the user is first asked whether to restore.
	 */
	override fun onSignedIn(backups: List<Backup>?) {
		if (backups.isNullOrEmpty()) {
			done()
		} else {
			val fragment = BackupAvailabilityFragment.newInstance("question", backups)
			showFragment(fragment)
		}
	}
	
	override fun onSignUp() {
		showFragment(SignUpFragment())
	}
	
	override fun onSignUpWithEmailStep1() {
		showFragment(SignUpWithEmailStep1Fragment())
	}
	
	override fun onSignUpWithEmailStep2(token: String) {
		showFragment(SignUpWithEmailStep2Fragment.newInstance(token))
	}
	
	/**
	 * While step 1 is present, a replace clears every stacked fragment from the container; its
	 * back-stack entry still lets back restore them. Without step 1, the screen goes on top.
	 */
	override fun onSignUpWithEmailVerification(email: String, userId: String) {
		val fragment = SignUpWithEmailVerificationFragment.newInstance(email, userId)
		
		val fragment1 = supportFragmentManager.fragments.firstOrNull { it is SignUpWithEmailStep1Fragment }
		if (fragment1 != null) {
			replaceFragment(fragment)
		} else {
			showFragment(fragment)
		}
	}
	
	/**
	 * Drops the top entry, then reuses an existing SignInFragment. If there is none, a new one is
	 * built from the token and replaces whatever is in the container.
	 */
	override fun onSignUpWithEmailVerification(token: String) {
		popBackStack()
		
		val fragment = supportFragmentManager.fragments.firstOrNull { it is SignInFragment } as? SignInFragment
		if (fragment != null) {
			fragment.authenticationWithEmail(token)
		} else {
			replaceFragment(SignInFragment.newInstance(token))
		}
	}
	
	/**
	 * If no SignInFragment is found, the authorization is not delivered to any fragment.
	 */
	fun signInWithEmailComplete(auth: Authorization) {
		popBackStack()
		
		for (fragment in supportFragmentManager.fragments) {
			if (fragment is SignInFragment) {
				fragment.signInWithEmailComplete(auth)
				break
			}
		}
	}
	
	/**
	 * Sign-in finishes right after BackupActivity is started, so the restore runs outside this
	 * activity.
	 */
	override fun restore(backups: ArrayList<Backup>) {
		val intent = Intent(this, BackupActivity::class.java)
		intent.putParcelableArrayListExtra("backups", ArrayList(backups))
		startActivity(intent)
		
		done()
	}
	
	/**
	 * Pops one entry while any remain; otherwise the activity closes without setting a result.
	 */
	override fun onBackClicked() {
		if (supportFragmentManager.backStackEntryCount > 0) {
			supportFragmentManager.popBackStack()
		} else {
			finish()
		}
	}
	
	/**
	 * add keeps earlier fragments beneath the new one. The screen slides in from the right, and a
	 * pop reverses that slide.
	 */
	private fun showFragment(fragment: Fragment) {
		supportFragmentManager
			.beginTransaction()
			.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
			.add(R.id.container, fragment)
			.addToBackStack(null)
			.commit()
	}
	
	/**
	 * The animations mirror showFragment's, so a replace looks like a step backwards.
	 */
	private fun replaceFragment(fragment: Fragment) {
		supportFragmentManager
			.beginTransaction()
			.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
			.replace(R.id.container, fragment)
			.addToBackStack(null)
			.commit()
	}
	
	override fun done() {
		val intent = Intent(this, MessageService::class.java)
		intent.action = "restartSocket"
		startService(intent)
		
		setResult(Activity.RESULT_OK)
		finish()
	}
	
	/**
	 * The pop is queued by the fragment manager and does not take effect before this call returns.
	 */
	fun popBackStack() {
		supportFragmentManager.popBackStack()
	}
	
}
