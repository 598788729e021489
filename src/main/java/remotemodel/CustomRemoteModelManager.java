/*
 * Provider whose downloaded-model listing always fails: it returns a task on which a
 * ModelException with code 12 has been set, never a list of models.
 */
package remotemodel;

import tasks.ResultTask;
import tasks.ResultTaskImpl;

import model.ModelException;

import modelmanager.RemoteModelProvider;

public final class CustomRemoteModelManager implements RemoteModelProvider {
  @Override
  public final ResultTask getDownloadedModels() {
    ModelException exception = new ModelException("Custom Remote model does not support listing downloaded models", 12);
    ResultTaskImpl task = new ResultTaskImpl();
    task.setException(exception);
    return task;
  }
}
