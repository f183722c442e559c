/*
 * A checkbox labelled with a topic name that also carries a model name, both readable through
 * getters.
 */
import java.awt.Checkbox;

public class TopicCheckbox extends Checkbox {
  String topicName;
  String modelName;

  public TopicCheckbox (String topicName, String modelName) {
    super (topicName);
    this.topicName = topicName;
    this.modelName = modelName;
  }

  public String getTopicName () {
    return topicName;
  }

  public String getModelName () {
    return modelName;
  }
}
