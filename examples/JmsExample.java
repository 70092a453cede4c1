import net.calvero.modules.jms.JMSCluster;
import net.calvero.modules.jms.TopicConfig;

/** Topic configs from a cluster whose first router is down: the second one serves them. */
public class JmsExample {
    public static void main(String[] args) throws Exception {
        JMSCluster cluster = JMSCluster.getInstance();
        TopicConfig cfg = cluster.getTopicConfig("topic/alerts");
        System.out.println("served by " + cfg.routerId + ", topic " + cfg.topic.getTopicName());
        System.out.println("cached: " + (cluster.getTopicConfig("topic/alerts") == cfg));
        cluster.invalTopicConfig(cfg);
        System.out.println("closed: " + (cfg.connection == null));
    }
}
