/*
 * Registers a GameWebSocketHandler at /ws/game. Before each handshake, an interceptor copies the
 * URL-decoded wordris_username cookie into the handshake attributes under USERNAME. Spring then
 * exposes those attributes on the resulting WebSocketSession, where the handler can read the
 * player name.
 */
package link.sigma5.wordris;

import jakarta.servlet.http.Cookie;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.HandshakeInterceptor;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    private static final String USERNAME_COOKIE = "wordris_username";

    @Bean
    public GameWebSocketHandler gameWebSocketHandler() {
        return new GameWebSocketHandler();
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The "*" origin pattern accepts handshakes from pages served on any origin.
        registry.addHandler(gameWebSocketHandler(), "/ws/game")
                .addInterceptors(httpSessionInterceptor())
                .setAllowedOrigins("*");
    }

    @Bean
    public HandshakeInterceptor httpSessionInterceptor() {
        return new HandshakeInterceptor() {
            @Override
            public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                           WebSocketHandler wsHandler, Map<String, Object> attributes) {
                // Cookies are only reachable through the servlet request, so other
                // ServerHttpRequest types skip the lookup and get no USERNAME.
                if (request instanceof ServletServerHttpRequest servletRequest) {
                    Cookie[] cookies = servletRequest.getServletRequest().getCookies();
                    if (cookies != null) {
                        Arrays.stream(cookies)
                            .filter(c -> USERNAME_COOKIE.equals(c.getName()))
                            .map(Cookie::getValue)
                            .map(value -> URLDecoder.decode(value, StandardCharsets.UTF_8))
                            .findFirst()
                            .ifPresent(name -> attributes.put("USERNAME", name));
                    }
                }
                // Always allows the handshake, so a connection without the cookie proceeds with no
                // USERNAME attribute.
                return true;
            }

            // The interface requires this method, but nothing needs to happen after the handshake.
            @Override
            public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                       WebSocketHandler wsHandler, Exception exception) {
            }
        };
    }
}
