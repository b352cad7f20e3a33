/** Stand-in for MVPArms (com.jess.arms), which no registry serves: the models' repository manager; the app only takes it in. */
package com.jess.arms.integration;

public interface IRepositoryManager {
}
