/*
 * Callback given the previous snapshot and the reloaded configuration after each reset.
 */
package com.galvovo.yup.util.conf;

public interface ConfListener {

	void confReseted(Conf oldConf, Conf newConf) throws Exception;

}
