/*
 * Gives activities a fixed setup: onCreate inflates the subclass's view binding, shows its root,
 * then calls seven empty hooks in one set order, so a subclass overrides only the steps it needs
 * and can rely on views existing before listeners and observers are attached.
 */
package base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

abstract class BindingActivity<VB : ViewBinding> : FragmentActivity() {
    protected var _binding: VB? = null
    /**
     * Throws if read before onCreate has set _binding.
     */
    protected val binding: VB get() = _binding!!

    abstract fun inflateBinding(): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = inflateBinding()
        setContentView(binding.root)
        applyTheme()
        setupStatusBar()
        initViews()
        setupListeners()
        observeRewards()
        observeViewModel()
        render()
    }

    open fun applyTheme() {}
    open fun setupStatusBar() {}
    open fun initViews() {}
    open fun setupListeners() {}
    open fun observeRewards() {}
    open fun observeViewModel() {}
    open fun render() {}
}
