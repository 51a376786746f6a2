/* Configuração do menu (aparência do coolmenus4.js); o substituto ao lado não precisa de nenhuma. */
