/*
 * Runs one export round for a single client database as a Runnable. run binds the database to the
 * current thread and reads the activation key. If a key exists, it loads client data, FTP
 * credentials and a token, and stops the whole program when the token is not in the allowed list.
 * It then runs a registration sync followed by the daily sync. Each sync runs in its own thread,
 * but run waits for each to finish, so the steps happen strictly in order. Any exception in these
 * steps is logged and the log is uploaded instead of being rethrown.
 */
package engine;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import control.ComunicaWebServices;

import dao.DaoBase;

import exportador.Main;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.BootStrap;

public class ExecutaProcesso implements Runnable {

    private String banco_dados;

    /**
     * Cycle number; 0 and 20 select the full registration sync, and every other value selects the
     * version-only sync.
     */
    private int ciclo;

    public ExecutaProcesso(String banco_dados, int ciclo) {

        this.banco_dados = banco_dados;

        DaoBase dao = new DaoBase();

        this.ciclo = ciclo;

    }

    @Override
    public void run() {

        synchronized (this) {

            BootStrap bootstrap = new BootStrap();

            ClasseThreadLocal.BANCO_CLIENTE.set(banco_dados);

            String codigo_cliente = null;

            DaoBase dao1 = new DaoBase();

            codigo_cliente = dao1.getChaveAtivacao();

            // With no activation key the method does nothing further.
            if (codigo_cliente != null) {

                SynchronizerCadastroCompleto servicoDadosCadastro;
                SynchronizerCadastroVersao servicoDadosCadastroVersao;
                Synchronizer servicoCicloDiario;

                try {

                    ClasseThreadLocal.CODIGO_CLIENTE.set(codigo_cliente);

                    bootstrap.atribuiInformacoesCliente(codigo_cliente);

                    String retornoFtp = ComunicaWebServices.getFtp(codigo_cliente, "YOUR_FTP_SERVICE_KEY");

                    // The reply is split on commas, and fields 1 and 2 become user and password; a
                    // reply with fewer than three fields throws ArrayIndexOutOfBoundsException,
                    // which the catch below logs.
                    String arrayFtp[] = retornoFtp.split(",");

                    // These are static fields of Main, so the values set here are shared by every
                    // thread.
                    Main.HOST_FTP = Main.HOST_SERVER;
                    Main.USER_FTP = arrayFtp[1];
                    Main.PASS_FTP = arrayFtp[2];

                    Main.STRINGTOKEN = ComunicaWebServices.getToken(codigo_cliente);

                    if (!Main.MACS.contains(Main.STRINGTOKEN)) {

                        Main.maErro.ArquivoLog("", "Token não confere.");

                        Main.maErro.gravaArquivoNoftp();

                        // System.exit(0) ends the whole JVM, including other threads running this
                        // class.
                        System.exit(0);

                    }

                    ComunicaWebServices.setRegistraGerenciaExportacao(codigo_cliente);

                    if (ciclo == 0 || ciclo == 20) {

                        // The new thread does not inherit this thread's ThreadLocal values, so the
                        // client code, connection string and database are passed to the
                        // constructor.
                        servicoDadosCadastro = new SynchronizerCadastroCompleto("cadastro-completo-", codigo_cliente, Main.STRINGCONEXAODESTINO, ClasseThreadLocal.BANCO_CLIENTE.get());

                        servicoDadosCadastro.start();

                        synchronized (servicoDadosCadastro) {

                            System.out.println("Aguardando o servicoDadosCadastroCompleto completar...");
                            
                            Main.maErro.ArquivoLog("", "Aguardando o Cadastro Completo Terminar...");
                            
                            servicoDadosCadastro.join();

                            System.out.println("Completou Cadastro...");
                            
                            Main.maErro.ArquivoLog("", "Cadastro Completo Terminou...");

                        }

                    } else {

                        servicoDadosCadastroVersao = new SynchronizerCadastroVersao("cadastro-versao-", codigo_cliente, Main.STRINGCONEXAODESTINO, ClasseThreadLocal.BANCO_CLIENTE.get());

                        servicoDadosCadastroVersao.start();

                        synchronized (servicoDadosCadastroVersao) {

                            System.out.println("Aguardando o servicoDadosCadastroVersao completar...");
                                                        
                            Main.maErro.ArquivoLog("", "Aguardando o Cadastro Versao Terminar...");
                            
                            servicoDadosCadastroVersao.join();

                            Main.maErro.ArquivoLog("", "Cadastro Versao Terminou...");

                        }

                    }

                    servicoCicloDiario = new Synchronizer(codigo_cliente, Main.STRINGCONEXAODESTINO, ClasseThreadLocal.BANCO_CLIENTE.get());

                    servicoCicloDiario.start();

                    synchronized (servicoCicloDiario) {

                        System.out.println("Aguardando o servicoCicloDiario completar...");
                                             
                        Main.maErro.ArquivoLog("", "Aguardando o Diario Terminar...");
                        
                        servicoCicloDiario.join();
                        
                        Main.maErro.ArquivoLog("", "Diario Terminou...");

                        System.out.println("Completou Diario...");

                    }

                    // Wakes one thread waiting on this object's monitor; this line is reached only
                    // when all steps succeed.
                    this.notify();

                } catch (Exception e) {

                    Main.maErro.ArquivoLog("", "Erro ao ler cliente detalhes:" + e.getMessage() + "causa:" + e.getCause());

                    try {

                        Main.maErro.gravaArquivoNoftp();

                    } catch (IOException ex) {

                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);

                    } catch (JSchException ex) {

                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);

                    } catch (SftpException ex) {

                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);

                    }
                }

            }

        }

    }

}
