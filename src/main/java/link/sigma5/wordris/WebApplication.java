/*
 * Spring Boot application class whose start method boots the context with the given arguments.
 */
package link.sigma5.wordris;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class WebApplication {

    public static void start(String[] args) {
        SpringApplication.run(WebApplication.class, args);
    }
}
