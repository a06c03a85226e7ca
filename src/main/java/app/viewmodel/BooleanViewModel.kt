/*
 * Holds a boolean flag, initially false, that callers set and then observe as read-only LiveData.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BooleanViewModel : ViewModel() {
    private val flag: MutableLiveData<Boolean> = MutableLiveData()

    init {
        flag.setValue(false)
    }

    fun setFlag(isClicked: Boolean) {
        this.flag.setValue(isClicked)
    }

    fun getFlag(): LiveData<Boolean> {
        return flag
    }
}
